/*
 * Brings the SQLite schema in line with the model classes named in an asset file, making a table
 * for each name that has none. update() runs three steps in order: read the class names, read the
 * table names, then compare; the compare step only sees names the first two steps have loaded.
 */
package sb.exalla.utils

import android.app.Activity
import android.database.sqlite.SQLiteDatabase

import java.io.IOException
import java.util.regex.Pattern

import org.apache.commons.io.IOUtils

import sb.core.bean.SBBean
import sb.core.foundation.SBApplication

class UpdateDatabase(private val activity: Activity) {

    /**
     * Looked up under the "database" key when the object is built, so the cast fails at
     * construction if that entry is not a SQLiteDatabase.
     */
    private val database: SQLiteDatabase = SBApplication
            .getIocContainer()["database"] as SQLiteDatabase

    private val classList: List<String> = arrayListOf()
    private val tableList: List<String> = arrayListOf()
    /**
     * Filled only by compareAndUpdate, with the class of each newly created table that could be
     * loaded.
     */
    val missingTables: ArrayList<Class<out SBBean>> = arrayListOf()

    @Throws(IOException::class)
    private fun readFileClasses() {

        val `is` = activity.assets.open("buildconfig/model/global.epp")
        val content = IOUtils.toString(`is`, "utf-8")

        val pattern = Pattern.compile("class ([a-zA-Z_]+)", Pattern.MULTILINE)
        // Each chunk between a blank line and a tab yields at most one name, because find() is
        // called once per chunk.
        for (str in content.split("\n\n\t".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val matcher = pattern.matcher(str)
            if (matcher.find()) {
                // The pattern has one capturing group, so groupCount() is 1 and only i = 0 runs;
                // group(0) is the whole match, e.g. "class Pedido", which the replace turns into
                // "Pedido".
                for (i in 0 until matcher.groupCount()) {
                    (classList as MutableList<String>).add(matcher.group(i)?.replace("class ", "") ?: "")
                }
            }
        }
    }

    private fun readTableList() {
        val cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)
        while (cursor.moveToNext()) {
            (tableList as MutableList<String>).add(cursor.getString(0))
        }
        cursor.close()
    }

    // Creates a placeholder table for every model class that has none yet
    private fun compareAndUpdate() {
        for (classe in classList) {
            if (!tableList.contains(classe)) {
                database.execSQL("CREATE TABLE " + classe + " (updated VARCHAR)")
                try {
                    // The table is already created before this lookup, so a name with no matching
                    // class in sb.exalla.model still gets a table and is only left out of
                    // missingTables.
                    missingTables.add(Class.forName("sb.exalla.model." + classe) as Class<out SBBean>)
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }

            }
        }
    }

    @Throws(IOException::class)
    fun update() {
        readFileClasses()
        readTableList()
        compareAndUpdate()
    }

    /**
     * Rebuilt on every read from classList, so it is empty until update() has run, and it throws
     * if any listed name has no class.
     */
    val sBBeanClassList: List<Class<SBBean>>
        @Throws(ClassNotFoundException::class)
        get() {
            val aux = arrayListOf<Class<SBBean>>()
            for (classe in classList) {
                aux.add(Class.forName("sb.exalla.model.$classe") as Class<SBBean>)
            }
            return aux
        }
}
