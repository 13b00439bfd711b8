/*
 * Task tab: a fragment whose whole view is a WebView showing a bundled asset page, reloaded each
 * time refresh is called.
 */
package com.ys.peaswalk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import service.ITaskFragment

@Route(path = "/module_task/index")
class TaskFragment : BaseFragment(), ITaskFragment {

    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        WebView(inflater.context).also {
            webView = it
            it.loadUrl("file:///android_asset/task.html")
        }

    override fun refresh() {
        // Does nothing until onCreateView has built the WebView.
        webView?.reload()
    }
}
