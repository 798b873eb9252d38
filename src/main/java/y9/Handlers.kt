/*
 * Holds the main activity's listeners and the bodies of the observers for its LiveData. A new tab
 * passes through three observers in turn. PendingTabHandler appends it and sets selectedTabLive.
 * SelectedTabHandler then hides the current fragment and sets tabIndexLive. Finally
 * TabIndexHandler shows the chosen fragment, or adds it to webContainer.
 */
package y9

import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import androidx.fragment.app.commit
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.safesecure.browser.direct.R
import me.keyvalue.sanqianbrowser.activity.TTMainActivity006
import z9.TabItem

private val TTMainActivity006.body get() = binding.activityBody

class UrlTextWatcher(private val activity: TTMainActivity006) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        activity.body.clearUrlButton.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }
}

class EditorActionHandler(private val activity: TTMainActivity006) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val text = v.text.toString().trim()
        if (text.isNotEmpty()) activity.webFragment?.loadUrl(if (URLUtil.isValidUrl(text)) text else "https://$text")
        // Leaves the field as the cancel button does.
        activity.onClick(activity.body.cancelButton)
        return true
    }
}

class FocusChangeListener(private val activity: TTMainActivity006) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The running animation is cancelled first so that two animators never write the cancel
        // button's width at the same time.
        activity.valueAnimator?.cancel()
        activity.valueAnimator = activity.animateCover(hasFocus)
    }
}

class AnimatorUpdateHandler(private val animator: ValueAnimator, private val activity: TTMainActivity006) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // animatedValue is cast to Int, so the animator must be built from int values.
        activity.body.cancelButton.run { layoutParams.width = animator.animatedValue as Int; requestLayout() }
    }
}

fun UrlHandler(activity: TTMainActivity006): (String) -> Unit = {
    activity.body.urlEditText.run { if (!hasFocus()) setText(it) }
}

fun HomeHandler(activity: TTMainActivity006): (Boolean) -> Unit = {
    if (it) activity.body.urlEditText.setText("")
}

fun TitleHandler(activity: TTMainActivity006): (String) -> Unit = { activity.title = it }

fun ProgressHandler(activity: TTMainActivity006): (Int) -> Unit = {
    activity.body.progressBar.run { progress = it; visibility = if (it < 100) View.VISIBLE else View.GONE }
}

fun FullscreenHandler(activity: TTMainActivity006): (Boolean) -> Unit = {
    ImmersionBar.with(activity).hideBar(if (it) BarHide.FLAG_HIDE_BAR else BarHide.FLAG_SHOW_BAR).init()
}

fun TabCountHandler(activity: TTMainActivity006): (Int) -> Unit = { activity.body.tabButton.text = "$it" }

fun TabIndexHandler(activity: TTMainActivity006): (Int) -> Unit = {
    val fragment = activity.viewModel.tabAt(it).fragment
    activity.webFragment = fragment
    activity.supportFragmentManager.commit { if (fragment.isAdded) show(fragment) else add(R.id.webContainer, fragment) }
}

fun SelectedTabHandler(activity: TTMainActivity006): (TabItem) -> Unit = { tab ->
    activity.webFragment?.let { activity.supportFragmentManager.commit { hide(it) } }
    activity.viewModel.tabIndexLive.value = activity.viewModel.tabs.indexOf(tab)
}

fun PendingTabHandler(activity: TTMainActivity006): (TabItem) -> Unit = {
    activity.viewModel.tabs.add(it)
    activity.viewModel.tabCountLive.value = activity.viewModel.tabs.size
    activity.viewModel.selectedTabLive.value = it
}
