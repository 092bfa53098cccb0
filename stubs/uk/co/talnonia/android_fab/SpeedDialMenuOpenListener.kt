// Stand-in for the uk.co.talnonia.android_fab library (speed-dial floating action button, not served by any registry): a small working replacement with only the members this project calls.
package uk.co.talnonia.android_fab

interface SpeedDialMenuOpenListener {
    fun onOpen(floatingActionButton: FloatingActionButton)
}
