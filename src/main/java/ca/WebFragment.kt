/*
 * Gives each tab its own WebView and forwards that view's page events into LiveData. The fragment
 * keeps its own url and title in WebViewModel. Page start, title, progress and full-screen state
 * go to the activity's shared view model, but only while this fragment is the activity's
 * webFragment, so a background tab never changes the screen. The WebView is created lazily with
 * the activity as its context, and the same object is returned as the fragment's view.
 */
package ca

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import me.keyvalue.sanqianbrowser.activity.TTMainActivity006

class WebBinding(val webView: WebView)

class WebViewModel {
    val url = MutableLiveData<String>()
    val title = MutableLiveData<String>()
}

class WebFragment(private val main: TTMainActivity006) : Fragment() {
    /**
     * Built on first access, so calling loadUrl or webBinding before onCreateView already creates
     * the WebView that onCreateView later returns.
     */
    private val binding by lazy { WebBinding(WebView(main)) }
    private val model = WebViewModel()
    /**
     * Checked again on every access. It is null for a tab that is not current, which turns each
     * mainModel?. write below into a no-op.
     */
    private val mainModel get() = main.viewModel.takeIf { main.webFragment == this }
    private val decorView get() = main.window.decorView as ViewGroup

    fun webBinding() = binding

    fun webViewModel() = model

    fun loadUrl(url: String) = binding.webView.loadUrl(url)

    /**
     * Nothing else here sets model.title, so the tab list shows a title only after this has run.
     */
    fun saveTab() {
        model.title.value = binding.webView.title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                model.url.value = url
                mainModel?.urlLive?.value = url
                // about:blank counts as home: loading it sets isHomeLive to true, and any other
                // URL sets it to false.
                mainModel?.isHomeLive?.value = url == "about:blank"
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            private var customView: View? = null

            override fun onReceivedTitle(view: WebView, title: String) {
                mainModel?.titleLive?.value = title
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mainModel?.progressLive?.value = newProgress
            }

            // The custom view, such as full-screen video, is laid over the whole window through
            // the decor view. customView keeps it so that onHideCustomView removes the same view.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                customView = view
                decorView.addView(view)
                mainModel?.fullscreenLive?.value = true
            }

            override fun onHideCustomView() {
                decorView.removeView(customView)
                customView = null
                mainModel?.fullscreenLive?.value = false
            }
        }
        return webView
    }
}
