/*
 * Handles a quantity change on a favourite. If delivery is available, it adds the product to the
 * cart, loads its suggestions into listaSugeridosAdapter, reveals the suggestions container on an
 * increase and schedules the hide task five seconds ahead. Otherwise it shows the delivery message
 * and redraws the favourites list. The fragment's timer and ocultarListaSugeridosTimerTask are
 * shared with the dialog listener, which can leave them cancelled.
 */
package sb.exalla.view.produto

import androidx.appcompat.app.AlertDialog
import java.util.Calendar
import java.util.Timer
import sb.exalla.R
import sb.exalla.model.ProdutoFavorito
import sb.exalla.utils.ProdutoUtils

/**
 * Listener de quando o usuário altera a quantidade de um produto editável
 * Além de adicionar o produto ao carrinho, realiza a chamada à lista de sugeridos
 * @see ParaVoceFragment
 *
 * @param context: ParaVoceFragment
 */
class ParaVoceFragmentOnViewCreatedClosure3(val context: ParaVoceFragment) :
        (ProdutoFavorito, Int, Int) -> Unit {
    override fun invoke(produtoFavorito: ProdutoFavorito, quantidade: Int, quantidadeAnterior: Int) {
        if (ProdutoUtils.disponibilidadeEntrega()) {
            ProdutoUtils.adicionarProdutoAoCarrinho(
                ProdutoUtils.getProdutoFavoritoAsProduto(produtoFavorito),
                quantidade
            )

            ProdutoUtils.carregarProdutosSugeridos(
                    context.listaSugeridosAdapter,
                    ProdutoUtils.getProdutoFavoritoAsProduto(produtoFavorito),
                    context.activity
            )

            // One deadline, five seconds from now, used by both scheduling paths.
            val aderalizado = Calendar.getInstance().apply {
                add(Calendar.SECOND, 5)
            }

            // E.g. going from 2 to 3 with suggestions shows the container, while 3 to 2 does not.
            // A null adapter gives null, which differs from 0.
            if (context.listaSugeridosAdapter?.itemCount != 0 && quantidade > quantidadeAnterior) {
                context.show(context.listaSugeridosContainer)
            }

            // Timer.schedule throws IllegalStateException when the timer is cancelled or the task
            // was already scheduled, so the catch builds a fresh task and Timer.
            try {
                context.timer.schedule(
                    context.ocultarListaSugeridosTimerTask,
                    aderalizado.time
                )
            } catch (e: Exception) {
                context.ocultarListaSugeridosTimerTask = context.criarTimerTask()
                context.timer.cancel()

                context.timer = Timer().apply {
                    schedule(
                        context.ocultarListaSugeridosTimerTask,
                        aderalizado.time
                    )
                }
            }
        } else {
            AlertDialog.Builder(context.requireContext(), R.style.MaterialDialog).apply {
                setTitle(R.string.msg_atencao_title)
                setMessage(ProdutoUtils.entregaMessage()).setCancelable(false)
                setNeutralButton(R.string.ok) { _, _ ->
                    this@ParaVoceFragmentOnViewCreatedClosure3.context.activity?.runOnUiThread {
                        this@ParaVoceFragmentOnViewCreatedClosure3.context.adapter?.notifyDataSetChanged()
                    }
                }
            }.create().show()
        }
    }
}
