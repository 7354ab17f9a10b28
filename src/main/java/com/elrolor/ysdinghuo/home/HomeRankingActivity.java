package com.elrolor.ysdinghuo.home;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrolor.hdbaselibrary.common.callback.YRequestCallback;
import com.elrolor.hdbaselibrary.common.toast.ToastManager;
import com.elrolor.ysdhlibrary.provider.home.bean.CustomerOrderBean;
import com.elrolor.ysdinghuo.BaseActivity;
import com.elrolor.ysdinghuo.R;
import com.elrolor.ysdinghuo.home.adapter.GoodsSaleAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard card's full ranking for the period the card showed (extras "type": period code,
 * "name": its label), page by page: the next page loads when the list is scrolled to its end.
 */
@ContentView(R.layout.layout_activity_home_ranking)
public abstract class HomeRankingActivity<P> extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private TextView mTextViewBack;
    @ViewInject(R.id.tv_title)
    private TextView mTextViewTitle;
    @ViewInject(R.id.recv_data)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.tv_null)
    private TextView mTextViewNull;

    protected int dateType;
    private String dateName;
    private final List<CustomerOrderBean> datas = new ArrayList<>();
    private int page;
    private int total;
    private boolean loading;
    private GoodsSaleAdapter adapter;

    protected abstract int getTitleRes();

    /** Asks the server for one page of the period dateType; the answer goes to the callback. */
    protected abstract void loadPage(int page, YRequestCallback<P> callback);

    /** The page's rows as ranking entries: name and amount. */
    protected abstract List<CustomerOrderBean> getRows(P result);

    protected abstract int getTotal(P result);

    @Override
    public boolean isBar() {
        return false;
    }

    @Override
    public void initViews() {
        dateType = getIntent().getIntExtra("type", 3);
        dateName = getIntent().getStringExtra("name");
        mTextViewTitle.setText(getString(getTitleRes()) + "（" + dateName + "）");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsSaleAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void bindEvents() {
        mTextViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // a page that fits on the screen can't be scrolled, so the end is looked for after each layout too
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreAtEnd();
            }
        });
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadMoreAtEnd();
            }
        });
    }

    private void loadMoreAtEnd() {
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (!loading && datas.size() < total && manager.findLastVisibleItemPosition() >= datas.size() - 1) {
            // not while the list lays itself out
            loading = true;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    load(page + 1);
                }
            });
        }
    }

    @Override
    public void initData() {
        load(1);
    }

    private void load(final int nextPage) {
        loading = true;
        loadPage(nextPage, new YRequestCallback<P>() {
            @Override
            public void onSuccess(P result) {
                loading = false;
                page = nextPage;
                total = getTotal(result);
                if (nextPage == 1) {
                    datas.clear();
                }
                datas.addAll(getRows(result));
                adapter.setDatas(datas);
                mTextViewNull.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                mTextViewNull.setText(dateName + getString(R.string.home_no_data));
            }

            @Override
            public void onFailed(int code, String msg) {
                loading = false;
                ToastManager.getInstance().showToast(msg);
            }

            @Override
            public void onException(Throwable throwable) {
                loading = false;
            }
        });
    }
}
