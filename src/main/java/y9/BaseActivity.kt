/*
 * Makes the system bars transparent and sizes two placeholder views to the status and navigation
 * bar heights. initSystemBars must run after the subclass's views exist. The navigation
 * placeholder gets height 0 on devices without a navigation bar.
 */
package y9

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity<B, VM> : FragmentActivity() {
    abstract fun statusBarView(): View

    abstract fun navigationBarView(): View

    fun initSystemBars() {
        ImmersionBar.with(this).transparentBar().init()
        statusBarView().layoutParams.height = ImmersionBar.getStatusBarHeight(this)
        navigationBarView().layoutParams.height =
            if (ImmersionBar.hasNavigationBar(this)) ImmersionBar.getNavigationBarHeight(this) else 0
    }

    fun launch(context: Context, cls: Class<*>) = context.startActivity(Intent(context, cls))
}
