/*
 * Lists the open tabs by title, then by URL, then by an empty string, and ends with a New tab row.
 * Picking a row below tabs.size sets selectedTabLive to that tab. The last row sets pendingTabLive
 * to a new WebFragment tab; for example, with two tabs, row 2 creates a tab. Either way the screen
 * finishes. ActivityHolder.activity must be set before this screen opens.
 */
package me.keyvalue.sanqianbrowser.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import ca.WebFragment
import z9.TabItem

class TTTabActivity006 : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val main = ActivityHolder.activity
        val tabs = main.viewModel.tabs
        val names = tabs.map { it.fragment.webViewModel().run { title.value ?: url.value ?: "" } } + "New tab"
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, names)
            setOnItemClickListener { _, _, position, _ ->
                if (position < tabs.size) main.viewModel.selectedTabLive.value = tabs[position]
                else main.viewModel.pendingTabLive.value = TabItem(WebFragment(main))
                finish()
            }
        })
    }
}
