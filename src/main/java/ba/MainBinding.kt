/*
 * Inflates the main layout without a parent and looks up its views by id, in two groups: one for
 * the screen body and one for the menu. Both inner classes read root through find when they are
 * built. This works because root is a constructor parameter and is set before activityBody and
 * mainMenu are initialized.
 */
package ba

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.safesecure.browser.direct.R

class MainBinding(val root: View) {
    val activityBody = ActivityBody()
    val mainMenu = MainMenu()

    /**
     * The !! throws a NullPointerException while the binding is being built if an id is missing
     * from the layout, so a removed view fails on inflate and not on first use.
     */
    private fun <T : View> find(id: Int): T = root.findViewById(id)!!

    inner class ActivityBody {
        val statusBarView: View = find(R.id.statusBarView)
        val navigationBarView: View = find(R.id.navigationBarView)
        val urlEditText: EditText = find(R.id.urlEditText)
        val clearUrlButton: Button = find(R.id.clearUrlButton)
        val cancelButton: Button = find(R.id.cancelButton)
        val progressBar: ProgressBar = find(R.id.progressBar)
        val backButton: Button = find(R.id.backButton)
        val nextButton: Button = find(R.id.nextButton)
        val homeButton: Button = find(R.id.homeButton)
        val tabButton: Button = find(R.id.tabButton)
        val menuButton: Button = find(R.id.menuButton)
        val coverView: View = find(R.id.coverView)
    }

    inner class MainMenu {
        val t: ConstraintLayout = find(R.id.menuSheet)
        val r: LinearLayout = find(R.id.reloadRow)
        val s: LinearLayout = find(R.id.settingsRow)
        val u: View = find(R.id.menuSpacer)
    }

    companion object {
        /**
         * With a null parent, the layout params on the XML root are not applied when it is
         * inflated.
         */
        fun inflate(inflater: LayoutInflater) = MainBinding(inflater.inflate(R.layout.main, null))
    }
}
