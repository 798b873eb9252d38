/*
 * Pairs one tab with the WebFragment that shows it.
 */
package z9

import ca.WebFragment

class TabItem(val fragment: WebFragment)
