/*
 * Fragment base whose view comes from xUtils injection in onCreateView. onViewCreated then calls
 * the subclass's init(), so init() runs only once the injected views exist, and again whenever the
 * view is rebuilt.
 */
package com.elrolor.ysdinghuo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.xutils.x;

/**
 * 页签：xUtils 注入 @ContentView / @ViewInject / @Event，视图建好后调用 init()
 */
public abstract class BaseFragment extends Fragment {

    public abstract void init();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so subclass setup sees a fully created view.
        init();
    }
}
