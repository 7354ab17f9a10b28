/*
 * Keeps the signed-in user, their favourite goods, browsed goods and search keywords, plus a
 * company id and a logo URL, as strings in ShareDataManager. The user is stored as Gson JSON under
 * a fixed key. getPreKey reads the user back and prefixes the keys of the three per-user lists
 * with its client id, so each account gets its own lists. Favourites and history are JSON maps
 * from goods id to GoodsBean, and search history maps keyword to time. Each read decodes the
 * stored JSON afresh, and each add writes the whole map back, so nothing is cached between calls.
 */
package com.elrolor.ysdhlibrary.aio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrolor.hdbaselibrary.retrofit.ToKenUtil;
import com.elrolor.ysdhlibrary.aio.auth.bean.UserBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsBean;
import com.elrolor.ysdhlibrary.aio.goods.bean.GoodsSearchHistoryBean;
import com.elrolor.yunshllibrary.storage.ShareDataManager;
import com.elrolor.yunshllibrary.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AIOUserInfoUtil
{
    public static final String KEY_USER = "key_user";
    public static final String KEY_HISTORY_GOODS = "key_history_goods";
    public static final String KEY_COLLECT_GOODS = "key_collect_goods";
    public static final String KEY_LOGO_URL = "key_logo_url";
    public static final String KEY_SEARCH_HISTORY_GOODS = "key_search_history_goods";
    public static final String KEY_COMPANY_ID = "key_company_id";

    /**
     * Builds the per-user key prefix from the stored user's client id; client id 42 turns
     * KEY_COLLECT_GOODS into "42key_collect_goods". With no stored user the prefix is empty, so
     * lists touched while logged out share the bare keys. Each call re-reads and re-parses the
     * user JSON.
     */
    private static String getPreKey()
    {
        UserBean user = getUser();
        if (user != null) return "" + user.getClient_id_();
        return "";
    }

    /**
     * 添加至用户收藏
     * @param context
     * @param goodsBeanList
     */
    public static void addToUserCollect(Context context, List<GoodsBean> goodsBeanList)
    {
        // This decode-or-empty step recurs in every list method. Stored JSON is parsed into a map
        // keyed by goods id. When nothing is stored, or the JSON is the literal null and Gson
        // returns null, a fresh empty map is used instead. Malformed JSON makes Gson throw, and
        // nothing here catches it.
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_COLLECT_GOODS);
        Map<Long, GoodsBean> beanMap;
        if(TextUtil.isNotEmpty(json))
        {
            beanMap = new Gson().fromJson(json, new TypeToken<Map<Long, GoodsBean>>()
            {
            }.getType());
            if (beanMap == null)
            {
                beanMap = new HashMap<>();
            }
        }
        else
        {
            beanMap = new HashMap<>();
        }

        // Merges the given goods into the favourites by id, so a goods whose id is already present
        // replaces the stored copy rather than duplicating it. The list and its elements must not
        // be null, because the loop dereferences both.
        for (GoodsBean goodsBean : goodsBeanList)
        {
            beanMap.put(goodsBean.getId_(), goodsBean);
        }

        // Gson writes the Long ids as JSON object keys such as "7", and the TypeToken turns them
        // back into Long on the next read.
        ShareDataManager.getInstance().save(context,  getPreKey() + KEY_COLLECT_GOODS, new Gson().toJson(beanMap));
    }

    /**
     * 添加或移除用户收藏
     * @param context
     * @param goodsBean
     */
    public static void addOrRemoveToUserCollect(Context context, GoodsBean goodsBean)
    {
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_COLLECT_GOODS);
        Map<Long, GoodsBean> beanMap;
        if(TextUtil.isNotEmpty(json))
        {
            beanMap = new Gson().fromJson(json, new TypeToken<Map<Long, GoodsBean>>()
            {
            }.getType());
            if (beanMap == null)
            {
                beanMap = new HashMap<>();
            }
        }
        else
        {
            beanMap = new HashMap<>();
        }

        // Toggles membership by id: if goods 7 is stored it is removed, otherwise it is added. A
        // null goods leaves the map unchanged, though the map is still written back.
        if(goodsBean != null)
        {
            if (beanMap.get(goodsBean.getId_()) != null)
            {
                beanMap.remove(goodsBean.getId_());
            }
            else
            {
                beanMap.put(goodsBean.getId_(), goodsBean);
            }
        }

        ShareDataManager.getInstance().save(context, getPreKey() + KEY_COLLECT_GOODS, new Gson().toJson(beanMap));
    }

    /**
     * 判断该商品用户是否已收藏
     * @param context
     * @param goodsBean
     * @return boolean
     */
    public static boolean isGoodsCollected(Context context, GoodsBean goodsBean)
    {
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_COLLECT_GOODS);
        Map<Long, GoodsBean> beanMap;
        if(TextUtil.isNotEmpty(json))
        {
            beanMap = new Gson().fromJson(json, new TypeToken<Map<Long, GoodsBean>>()
            {
            }.getType());
            if (beanMap == null)
            {
                beanMap = new HashMap<>();
            }
        }
        else
        {
            beanMap = new HashMap<>();
        }

        // Membership is decided by id alone, so a goods with the same id but other fields still
        // counts as collected; a null goods is never collected.
        return goodsBean != null && beanMap.get(goodsBean.getId_()) != null;
    }

    /**
     * 添加至用户浏览历史
     * @param context
     * @param goodsBean
     */
    public static void addToUserHistory(Context context, GoodsBean goodsBean)
    {
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_HISTORY_GOODS);
        Map<Long, GoodsBean> beanMap;
        if(TextUtil.isNotEmpty(json))
        {
            beanMap = new Gson().fromJson(json, new TypeToken<Map<Long, GoodsBean>>()
            {
            }.getType());
            if (beanMap == null)
            {
                beanMap = new HashMap<>();
            }
        }
        else
        {
            beanMap = new HashMap<>();
        }

        // History is keyed by id too, so viewing the same goods again overwrites its entry instead
        // of adding a second one; this code puts no cap on how many entries are kept.
        if(goodsBean != null)
        {
            beanMap.put(goodsBean.getId_(), goodsBean);
        }
        ShareDataManager.getInstance().save(context, getPreKey() + KEY_HISTORY_GOODS, new Gson().toJson(beanMap));
    }

    /**
     * 获取用户浏览信息
     * @return 结果数组
     */
    public static List<GoodsBean> getGoodsHistoryList(){
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_HISTORY_GOODS);
        Map<Long, GoodsBean> beanMap;
        if(TextUtil.isNotEmpty(json))
        {
            beanMap = new Gson().fromJson(json, new TypeToken<Map<Long, GoodsBean>>()
            {
            }.getType());
            if (beanMap == null)
            {
                beanMap = new HashMap<>();
            }
        }
        else
        {
            beanMap = new HashMap<>();
        }

        // Returns a new list over the stored values, so changing the list does not touch storage.
        // Its order follows the decoded map's iteration, not viewing time.
        return new ArrayList<>(beanMap.values());
    }

    /**
     * 获取用户收藏列表
     * @return 结果数组
     */
    public static List<GoodsBean> getGoodsCollectList(){
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_COLLECT_GOODS);
        Map<Long, GoodsBean> beanMap;
        if(TextUtil.isNotEmpty(json))
        {
            beanMap = new Gson().fromJson(json, new TypeToken<Map<Long, GoodsBean>>()
            {
            }.getType());
            if (beanMap == null)
            {
                beanMap = new HashMap<>();
            }
        }
        else
        {
            beanMap = new HashMap<>();
        }

        // Same copy-out as the history getter, here over the favourites map; the list is empty
        // when nothing is stored.
        return new ArrayList<>(beanMap.values());
    }

    /**
     * 设置公司id
     * @param context
     * @param company_id
     */
    public static void setCompanyId(Context context, long company_id){
        // Ids of zero or below are ignored and leave the previous company id in place. Company id
        // and logo use fixed keys without the user prefix, so all accounts share them.
        if(company_id > 0)
        {
            ShareDataManager.getInstance().save(context, KEY_COMPANY_ID, company_id);
        }
    }

    /**
     * 设置公司LOGO
     * @param context
     * @param logo_url
     */
    public static void setLogoUrl(Context context, String logo_url){
        // A null or empty URL overwrites the stored logo with an empty string rather than keeping
        // the old one.
        if(TextUtil.isNotEmpty(logo_url))
        {
            ShareDataManager.getInstance().save(context, KEY_LOGO_URL, logo_url);
        }
        else
        {
            ShareDataManager.getInstance().save(context, KEY_LOGO_URL, "");
        }
    }

    /**
     * 获取公司id
     * @return company_id
     */
    public static long getCompanyId(){
        return ShareDataManager.getInstance().getParaLong(KEY_COMPANY_ID);
    }

    /**
     * 获取公司Logo
     * @return logo
     */
    public static String getLogoUrl(){
        return ShareDataManager.getInstance().getPara(KEY_LOGO_URL);
    }

    /**
     * 保存用户信息
     * @param context
     * @param userBean
     */
    public static void setUser(Context context, UserBean userBean)
    {
        // Besides the user JSON, the access and refresh tokens are handed to ToKenUtil, so the
        // user and tokens are replaced together. A null user writes empty strings in place of both
        // tokens and the user entry.
        if (userBean != null)
        {
            ToKenUtil.saveToken(userBean.getToken_());
            ToKenUtil.saveRefreshToken(userBean.getRefresh_token_());

            // The user sits under an unprefixed key, because getPreKey needs it to build the
            // prefix.
            ShareDataManager.getInstance().save(context, KEY_USER, new Gson().toJson(userBean));
        }
        else
        {
            ToKenUtil.saveToken("");
            ToKenUtil.saveRefreshToken("");
            ShareDataManager.getInstance().save(context, KEY_USER, "");
        }
    }

    /**
     * 获取用户信息
     * @return UserBean
     */
    public static UserBean getUser()
    {
        String json = ShareDataManager.getInstance().getPara(KEY_USER);
        if (TextUtil.isNotEmpty(json))
        {
            // Parses a new UserBean on each call, so edits to the returned object are not saved
            // unless it is passed back to setUser.
            return new Gson().fromJson(json, new TypeToken<UserBean>()
            {
            }.getType());
        }
        return null;
    }

    public static void addToSearchHistory(Context context, GoodsSearchHistoryBean goodsSearchHistoryBean)
    {
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_SEARCH_HISTORY_GOODS);
        TreeMap<String, Long> treeMap;
        if(TextUtil.isNotEmpty(json))
        {
            treeMap = new Gson().fromJson(json, new TypeToken<TreeMap<String, Long>>()
            {
            }.getType());
            if (treeMap == null)
            {
                treeMap = new TreeMap<>();
            }
        }
        else
        {
            treeMap = new TreeMap<>();
        }

        // Searching the same keyword again only updates its time. The bean and its key must not be
        // null, because a TreeMap with natural ordering rejects a null key.
        treeMap.put(goodsSearchHistoryBean.getKey(), goodsSearchHistoryBean.getTime());
        ShareDataManager.getInstance().save(context, getPreKey() + KEY_SEARCH_HISTORY_GOODS, new Gson().toJson(treeMap));
    }

    public static List<Map.Entry<String, Long>> getSearchHistory(String key)
    {
        String json = ShareDataManager.getInstance().getPara(getPreKey() + KEY_SEARCH_HISTORY_GOODS);
        TreeMap<String, Long> treeMap;
        if(TextUtil.isNotEmpty(json))
        {
            treeMap = new Gson().fromJson(json, new TypeToken<TreeMap<String, Long>>()
            {
            }.getType());
            if (treeMap == null)
            {
                treeMap = new TreeMap<>();
            }
        }
        else
        {
            treeMap = new TreeMap<>();
        }

        // A non-empty key keeps only keywords that contain it as a case-sensitive substring. With
        // "apple", "pineapple" and "pear" stored, the key "apple" keeps the first two. A null or
        // empty key returns everything.
        if(TextUtil.isNotEmpty(key) && treeMap != null && treeMap.size() > 0)
        {
            TreeMap<String, Long> keyTreeMap = new TreeMap<>();
            for (Map.Entry<String, Long> entry: treeMap.entrySet())
            {
                if(TextUtil.isNotEmpty(entry.getKey()) && entry.getKey().contains(key))
                {
                    keyTreeMap.put(entry.getKey(), entry.getValue());
                }
            }
            treeMap = keyTreeMap;
        }
        // Entries come out sorted by keyword in String order, not by stored time. The list is a
        // copy, so edits to it are not saved.
        return new  ArrayList<Map.Entry<String,Long>>(treeMap.entrySet());
    }

    public static void cleanSearchHistory(Context context)
    {
        // Deletes only the current user's search history key; favourites and browsing history
        // stay.
        ShareDataManager.getInstance().delete(context, getPreKey() + KEY_SEARCH_HISTORY_GOODS);
    }
}
