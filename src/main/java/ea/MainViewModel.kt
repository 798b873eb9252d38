/*
 * Holds the browser state that the main screen and the tab list share: the ordered list of tabs
 * and one LiveData per screen value. tabAt throws IndexOutOfBoundsException for an index outside
 * tabs.
 */
package ea

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import z9.TabItem

class MainViewModel : ViewModel() {
    val tabs = mutableListOf<TabItem>()
    val urlLive = MutableLiveData<String>()
    val titleLive = MutableLiveData<String>()
    val tabCountLive = MutableLiveData<Int>()
    val tabIndexLive = MutableLiveData<Int>()
    val progressLive = MutableLiveData<Int>()
    val selectedTabLive = MutableLiveData<TabItem>()
    val pendingTabLive = MutableLiveData<TabItem>()
    val isHomeLive = MutableLiveData<Boolean>()
    val fullscreenLive = MutableLiveData<Boolean>()

    fun tabAt(index: Int) = tabs[index]
}
