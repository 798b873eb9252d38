// Stand-in for the ad network's banner factory: ad services are not rebuilt here.
package aa

import androidx.fragment.app.Fragment

object MainFactory {
    val browser: Fragment get() = Fragment()
}
