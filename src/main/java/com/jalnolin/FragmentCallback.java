package com.jalnolin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * FragmentCallback 接口用于处理 Fragment 准备就绪后的回调。
 */
public interface FragmentCallback {

    /**
     * 在 Fragment 准备就绪时调用。
     *
     * @param childFragmentManager 子 Fragment 的 FragmentManager。
     * @param attachedFragment     已附加的 Fragment。
     */
    void onFragmentReady(FragmentManager childFragmentManager, Fragment attachedFragment);
}
