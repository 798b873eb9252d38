/*
 * Drives the main browser screen under Robolectric. The WebView's shadow lets tests read loads and
 * history calls and invoke the client callbacks directly. Each test starts from a set-up activity.
 * The helpers click a view, then advance the main looper two seconds so that posted work and
 * animations finish before the asserts. pickTab follows the real path through the tab screen: it
 * stops the main activity, saving its state into saved, builds the started tab activity, clicks a
 * row, then resumes.
 */
package me.keyvalue.sanqianbrowser.activity

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.widget.ListView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.safesecure.browser.direct.R
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TTMainActivity006Test {
    init {
        // As on a phone: cleared focus goes nowhere.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    /**
     * Filled by pickTab and used at the end of tabScreenOpensAndSelectsTabs to rebuild the
     * activity from saved state.
     */
    private val saved = Bundle()
    private val controller = Robolectric.buildActivity(TTMainActivity006::class.java).setup()
    private val activity = controller.get()
    private val body = activity.binding.activityBody
    /**
     * A getter, so after a tab switch it returns the new current tab's WebView.
     */
    private val webView get() = activity.webFragment!!.webBinding().webView
    private val web get() = shadowOf(webView)

    /**
     * Runs every task due within the next two seconds on the main looper, including animator
     * frames.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun click(view: View) = view.performClick().also { idle() }

    /**
     * Calls the client directly, which updates the models as a real page start would, without
     * loading anything.
     */
    private fun pageStarted(url: String) = web.webViewClient.onPageStarted(webView, url, null)

    private fun go(text: String) = body.urlEditText.run { setText(text); onEditorAction(0) }

    /**
     * Idles first so that the bar change made by FullscreenHandler has been applied before the
     * insets are read.
     */
    private fun statusBarShown() =
        idle().let { activity.window.decorView.rootWindowInsets!!.isVisible(WindowInsets.Type.statusBars()) }

    private fun pickTab(position: Int) {
        click(body.tabButton)
        // Pausing and stopping save state into saved, as leaving for another activity would.
        controller.pause().saveInstanceState(saved).stop()
        // nextStartedActivity is the intent that the tab button started, so the tab screen gets
        // the same intent it would on a device.
        val tabScreen = Robolectric.buildActivity(TTTabActivity006::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        (shadowOf(tabScreen).contentView as ListView).performItemClick(null, position, 0)
        controller.start().resume()
        idle()
    }

    @Test
    fun startShowsOneTabAndHidesMenu() {
        assertTrue(activity.webFragment!!.isVisible)
        assertEquals("1", body.tabButton.text)
        assertNotNull(activity.supportFragmentManager.findFragmentById(R.id.adContainerView))
        assertEquals(STATE_HIDDEN, activity.bottomSheet.state)
        // Rotation must return the same instance, so the activity is expected to handle
        // orientation changes itself and not be recreated.
        RuntimeEnvironment.setQualifiers("+land")
        assertSame(activity, controller.configurationChange().get())
    }

    @Test
    fun addressBarLoadsTypedAddress() {
        go("example.org")
        assertEquals(View.VISIBLE, body.clearUrlButton.visibility)
        assertEquals("https://example.org", web.lastLoadedUrl)
        // A blank entry trims to empty and loads nothing, so the last loaded URL stays.
        go(" ")
        assertEquals("https://example.org", web.lastLoadedUrl)
        click(body.clearUrlButton)
        assertEquals("", body.urlEditText.text.toString())
    }

    @Test
    fun focusShowsCancelButtonUntilTapped() {
        val fullWidth = body.cancelButton.layoutParams.width
        body.urlEditText.requestFocus()
        idle()
        assertEquals(View.VISIBLE, body.cancelButton.visibility)
        assertEquals(fullWidth, body.cancelButton.layoutParams.width)
        click(body.cancelButton)
        assertFalse(body.urlEditText.hasFocus())
        assertEquals(View.INVISIBLE, body.cancelButton.visibility)
    }

    @Test
    fun buttonsDriveTheWebView() {
        // With no history, back is expected to load about:blank and not call goBack.
        click(body.backButton)
        assertEquals("about:blank", web.lastLoadedUrl)
        web.pushEntryToHistory("https://a.example/")
        web.pushEntryToHistory("https://b.example/")
        click(body.backButton)
        click(body.nextButton)
        assertEquals(1, web.goBackInvocations)
        assertEquals(1, web.goForwardInvocations)
        click(body.homeButton)
        assertEquals("about:blank", web.lastLoadedUrl)
    }

    @Test
    fun backPressClosesMenuThenStepsBackThenFinishesAtHome() {
        click(body.menuButton)
        // The first back press only closes the open menu.
        activity.onBackPressed().also { idle() }
        assertEquals(STATE_HIDDEN, activity.bottomSheet.state)
        pageStarted("https://a.example/")
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        // On about:blank with the menu closed, back finishes the activity and does not step back.
        pageStarted("about:blank")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuReloadsOpensSettingsAndClosesOnCover() {
        click(body.menuButton)
        assertEquals(STATE_EXPANDED, activity.bottomSheet.state)
        assertEquals(View.VISIBLE, body.coverView.visibility)
        pageStarted("https://a.example/")
        // Reload is checked through lastLoadedUrl, which must equal the page that started last.
        click(activity.binding.mainMenu.r)
        assertEquals("https://a.example/", web.lastLoadedUrl)
        click(body.menuButton)
        click(activity.binding.mainMenu.s)
        assertEquals(TTSettingActivity006::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        click(body.menuButton)
        click(body.coverView)
        assertEquals(STATE_HIDDEN, activity.bottomSheet.state)
        assertEquals(View.INVISIBLE, body.coverView.visibility)
    }

    @Test
    fun tabScreenOpensAndSelectsTabs() {
        val first = activity.webFragment!!
        first.loadUrl("https://a.example/")
        // With one tab open, row 1 is the New tab row.
        pickTab(1)
        assertEquals("https://a.example/", first.webViewModel().title.value)
        val second = activity.viewModel.tabs[1].fragment
        assertEquals("2", body.tabButton.text)
        assertTrue(second == activity.webFragment && second.isVisible && first.isHidden)
        pickTab(0)
        assertTrue(first == activity.webFragment && first.isVisible && second.isHidden)
        // An activity set up from saved must still show its current tab.
        assertTrue(Robolectric.buildActivity(TTMainActivity006::class.java).setup(saved).get().webFragment!!.isVisible)
    }

    @Test
    fun pageStateReachesTheScreen() {
        pageStarted("https://a.example/")
        assertEquals("https://a.example/", body.urlEditText.text.toString())
        pageStarted("about:blank")
        assertEquals("", body.urlEditText.text.toString())
        val chrome = web.webChromeClient
        chrome.onReceivedTitle(webView, "Example")
        assertEquals("Example", activity.title)
        chrome.onProgressChanged(webView, 40)
        assertEquals(40, body.progressBar.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, body.progressBar.visibility)
        val video = View(activity)
        chrome.onShowCustomView(video) {}
        // Showing a custom view must attach it to the decor view and hide the status bar; hiding
        // it must undo both.
        assertTrue(video.parent == activity.window.decorView && !statusBarShown())
        chrome.onHideCustomView()
        assertTrue(video.parent == null && statusBarShown())
    }
}
