package sb.exalla.view.produto

import android.view.View

import sb.core.data.DataNode

// Listener para verificação do usuário
internal class ProdutoCollectionOnReadyClosure(val collection: ProdutoCollection) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Cria o ProdutoVerificacaoTask para comprovar a verificação do usuário
        val dataNodes = arrayOfNulls<DataNode>(1)
        // The one-slot array lets the background step hand its result to the UI-thread step.
        collection.runAsync(ProdutoVerificacaoTask(this, dataNodes))
    }

}
