/*
 * Reads publication fields from any Serializable by reflection: a Kotlin member is looked up by a
 * getter-style name and called with the object as its only argument. getUrl through
 * getProdutosRelacionados turn a missing member, a non-string result or a thrown exception into an
 * empty string. getGaleria through getId cast directly and throw instead.
 */
package sb.exalla.utils

import java.io.Serializable

object PublicacaoUtils {
    fun publicacaoImagem(obj: Serializable): Boolean {
        var isImage = true
        try {
            var url: String? = getUrl(obj)
            // Gives true when the lowercased url contains gif, jpg, png or jpeg anywhere, or is
            // blank: "foto.JPG" and "" give true, while "video.mp4" gives false.
            isImage = url!!.toLowerCase().contains("gif")
            isImage = isImage || url!!.toLowerCase().contains("jpg")
            isImage = isImage || url!!.toLowerCase().contains("png")
            isImage = isImage || url!!.toLowerCase().contains("jpeg")
            isImage = isImage || url!!.isEmpty() || url!!.isBlank()
        } catch (e: IllegalStateException) {
            isImage = true
        }
        return isImage
    }

    private fun findAndCallMember(obj: Serializable, memberName: String): Any? {
        // find returns the first member with that name, or null if there is none, and the safe
        // call passes the null on.
        return obj.javaClass.kotlin.members.find { it.name == memberName }?.call(obj)
    }

    fun getUrl(obj: Serializable): String {
        try {
            return findAndCallMember(obj, "getUrl") as? String ?: ""
        } catch (e: Exception) {
            return ""
        }

    }

    fun getTitulo(obj: Serializable): String {
        try {
            return findAndCallMember(obj, "getTitulo") as? String ?: ""
        } catch (e: Exception) {
            return ""
        }

    }


    fun getDataInicial(obj: Serializable): String {
        try {
            return findAndCallMember(obj, "getData_inicial") as? String ?: ""
        } catch (e: Exception) {
            return ""
        }

    }

    fun getDataFinal(obj: Serializable): String {
        try {
            return findAndCallMember(obj, "getData_final") as? String ?: ""
        } catch (e: Exception) {
            return ""
        }

    }

    fun getProdutosRelacionados(obj: Serializable): String {
        try {
            return findAndCallMember(obj, "getProdutosRelacionados") as? String ?: ""
        } catch (e: Exception) {
            return ""
        }

    }

    fun getProdutosPublicacao(obj:Serializable):String{
        val produtos = getProdutosRelacionados(obj)
        val result = StringBuilder()
        result.append("[")
        // Brackets are stripped and the items are split on a comma with at most one following
        // space, so "[12, 34]" becomes ["12","34"]. An empty value yields [""] because split
        // returns one empty piece.
        for (codigo in produtos.replace("[\\[\\]]".toRegex(), "").split(", ?".toRegex())) result.append("\"$codigo\",")
        result.deleteCharAt(result.lastIndex)
        result.append("]")
        return result.toString()
    }

    fun getGaleria(obj: Serializable): Array<String> {
        // Trailing empty pieces are dropped, so "a.jpg,b.jpg," gives two entries.
        return (findAndCallMember(obj, "getGaleria") as String).split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
    }

    fun getSubtitulo(obj: Serializable): String {
        return findAndCallMember(obj, "getSubtitulo") as String
    }

    fun getConteudo(obj: Serializable): String {
        return findAndCallMember(obj, "getConteudo") as String
    }

    fun getTipo(obj: Serializable): String {
        return findAndCallMember(obj, "getTipo") as String
    }

    fun getId(obj: Serializable): String {
        return findAndCallMember(obj, "getId") as String
    }

}
