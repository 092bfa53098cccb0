/*
 * Callback that receives the integer position of a clicked item.
 */
package sb.exalla.interfaces

interface ItemClickListener {
    fun onItemClick(position: Int)
}
