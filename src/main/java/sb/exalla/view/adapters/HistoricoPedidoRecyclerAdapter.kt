/*
 * Backs a RecyclerView of past orders (Pedido_cadastrado), binding each order's code, a relative
 * date label, status, billed value, payment terms and progress into a HistoricoPedidoViewHolder.
 * The rows come only from listaPedidos, and every change to that list calls notifyDataSetChanged,
 * so the whole list is redrawn. A tap on a row goes to the abrirDetalhes callback, while the
 * options button gets its own listener object built from the adapter, holder and order.
 * authHandler is set only in onAttachedToRecyclerView, so duplicarPedido works only after the
 * adapter has been attached. Removing a quote runs on Dispatchers.IO, and duplication runs on a
 * new single-thread executor that reports back through runOnUiThread.
 */
package sb.exalla.view.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sb.core.foundation.SBApplication
import sb.core.util.NotificationTabRequested
import sb.exalla.R
import sb.exalla.business.DateHelper
import sb.exalla.business.pedido.CarrinhoCompras
import sb.exalla.callabels.DuplicarPedidoCallable
import sb.exalla.custom.ExallaAuthHandler
import sb.exalla.model.ItemPedido
import sb.exalla.model.Pedido
import sb.exalla.model.Pedido_cadastrado
import sb.exalla.utils.CoroutineExceptionHandlers
import sb.exalla.view.menu.MainActivityMenu
import sb.exalla.view.pedido.PedidoControleDeAbertura
import sb.exalla.view.viewholders.HistoricoPedidoViewHolder

class HistoricoPedidoRecyclerAdapter(
        internal val activity: AppCompatActivity,
        private val abrirDetalhes: (Pedido_cadastrado) -> Unit
) : RecyclerView.Adapter<HistoricoPedidoViewHolder>() {

    private val listaPedidos = ArrayList<Pedido_cadastrado>()

    private val dateHelper = DateHelper()
    /**
     * Reading this before onAttachedToRecyclerView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var authHandler: ExallaAuthHandler

    // Ataches
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast throws if the container holds no ExallaAuthHandler under this key.
        this.authHandler = SBApplication.getIocContainer()["authHandler"] as ExallaAuthHandler
    }

    // Ciclo de vida
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoricoPedidoViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.pedido_collection_fragment_layout, parent, false)

        return HistoricoPedidoViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoricoPedidoViewHolder, position: Int) {
        val pedido = listaPedidos[position]
        holder.valorPedNfe.text = pedido.codigo_pedido
        holder.valorDataPedido.text = construirDataAmigavel(pedido.data_pedido)
        holder.situacaoPedido.text = pedido.descricao_situacao_pedido

        // A quote is spotted by comparing the status text with the localized string resource, so
        // the red colour appears only when that exact text arrives. The else branch resets the
        // colour because holders are recycled and may still carry red from an earlier row.
        if (pedido.descricao_situacao_pedido == activity.getString(R.string.situacao_pedido_orcamento)) {
            holder.situacaoPedido.setTextColor(Color.RED)
        } else {
            holder.situacaoPedido.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.androidTextColor))
        }

        holder.valorPedido.text = run {
            // A billed value of exactly zero hides the currency label and shows the free text
            // instead. Both branches set the label's visibility so that a recycled holder does not
            // keep the previous row's state.
            if (pedido.valor_faturado.toDouble() == 0.0) {
                holder.valorLabel.visibility = View.GONE
                holder.itemView.context.getString(R.string.view_historicopedidofragment_item_gratis)
            } else {
                holder.valorLabel.visibility = View.VISIBLE
                holder.itemView.context.getString(R.string.valor_monetario_simples, pedido.valor_faturado.toDouble())
            }
        }
        // The numeric status type is used directly as the progress value.
        holder.progressBar.progress = pedido.tipo_situacao_pedido
        holder.formaPgto.text = pedido.descricao_condicao_pagamento

        // Opcoes de Pedido
        holder.opcoes.setOnClickListener(HistoricoPedidoRecyclerAdapterOnBindViewHolderClosure(this, holder, pedido))

        // The lambda captures the order at bind time, so a tap opens the order that this row was
        // last bound to.
        holder.itemView.setOnClickListener {
            this.abrirDetalhes(pedido)
        }
    }

    override fun getItemCount(): Int = this.listaPedidos.size

    // Operacoes sobre lista
    fun addItem(pedido_cadastrado: Pedido_cadastrado) {
        // Duplicates are accepted, and remove() later drops only the first equal entry.
        this.listaPedidos.add(pedido_cadastrado)
        this.notifyDataSetChanged()
    }

    fun addAll(listaPedidoCadastrado: List<Pedido_cadastrado>) {
        this.listaPedidos.addAll(listaPedidoCadastrado)
        this.notifyDataSetChanged()
    }

    /**
     * Besides dropping the given order from the list, this deletes all ItemPedido and Pedido
     * records and empties the shared cart's items.
     */
    internal fun removeItem(pedido_cadastradoSelecionado: Pedido_cadastrado) {
        this.listaPedidos.remove(pedido_cadastradoSelecionado)
        ItemPedido.deleteAll()
        Pedido.deleteAll()

        val carrinho = SBApplication.getIocContainer()["carrinhoCompras"] as CarrinhoCompras
        carrinho.getPedido().itensPedido.clear()

        this.notifyDataSetChanged()
    }

    fun clear() {
        this.listaPedidos.clear()
        this.notifyDataSetChanged()
    }

    // Acoes de menu
    internal fun removerOrcamento(pedido_cadastradoSelecionado: Pedido_cadastrado) {
        // AppCompatActivity is a FragmentActivity, so the cast holds, and its lifecycleScope
        // cancels the work when the activity is destroyed. The exception handler receives a lambda
        // that calls this method again for the same order.
        val fragmentActivity = this.activity as FragmentActivity
        fragmentActivity.lifecycleScope.launch(
                context = Dispatchers.IO +
                        CoroutineExceptionHandlers.getCoroutineExceptionHandler(
                                activity,
                                { this.removerOrcamento(pedido_cadastradoSelecionado) },
                                HistoricoPedidoRecyclerAdapterRemoverOrcamentoClosure2
                        ),
                block = HistoricoPedidoRecyclerAdapterRemoverOrcamentoClosure3(this, pedido_cadastradoSelecionado)
        ).invokeOnCompletion(HistoricoPedidoRecyclerAdapterRemoverOrcamentoClosure4(this))
    }

    internal fun duplicarPedido(pedido_cadastradoSelecionado: Pedido_cadastrado) {
        // On success the callback sets the shared NotificationTabRequested to position 3 and the
        // cart tab name. On failure it shows a connection-error dialog on the UI thread and prints
        // the stack trace.
        Executors.newSingleThreadExecutor().submit(
                DuplicarPedidoCallable(
                        authHandler,
                        pedido_cadastradoSelecionado,
                        { this.activity.runOnUiThread {
                            val notificationRequested = NotificationTabRequested.getInstance()
                            notificationRequested.position = 3
                            notificationRequested.tabName = this.activity.getString(R.string.tab_carrinho)
                            // The fragment is switched only when the host is MainActivityMenu. Any
                            // other host only records the tab request.
                            if(this.activity is MainActivityMenu){
                                this.activity.changeFragment(PedidoControleDeAbertura())
                            }
                        } },
                        {
                            this.activity.runOnUiThread {
                                val dlg = AlertDialog.Builder(this.activity, R.style.MaterialDialog)
                                dlg.setMessage(R.string.alert_connectionfail).setTitle(R.string.error_generic_title).setNeutralButton(R.string.ok, null).create()
                                dlg.show()
                            }
                            it.printStackTrace()
                        }
                )
        )

    }

    // Util
    private fun construirDataAmigavel(stringData: String): String {
        // Expects yyyyMMdd text. Any other format makes parse throw ParseException.
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val data = formatter.parse(stringData)
        // The elapsed time is measured from now and truncated to whole days. An order parsed at
        // midnight two days back and viewed at 10:00 is 58 hours old, which gives 2.
        val diferencaDias = TimeUnit.DAYS.convert((Calendar.getInstance().time.time - data!!.time), TimeUnit.MILLISECONDS)

        // Future dates give negative counts, and counts above 7 fall to the else branch. That
        // branch prints the day from substring(6) and the month from characters 4–5; for text
        // ending in "0315", that is day "15" and month 3.
        return when(diferencaDias.toInt()) {
            0 -> this.activity.getString(R.string.view_historicopedidofragment_pedido_hoje)
            1 -> this.activity.getString(R.string.view_historicopedidofragment_pedido_um_dia)
            2 -> this.activity.getString(R.string.view_historicopedidofragment_pedido_dois_dias)
            // For 3 to 7 days the weekday name is shown. "???" appears only if the helper returns
            // a value outside the Calendar day constants.
            3, 4, 5, 6, 7 -> {
                when(dateHelper.getDayOfWeekFromDate(data)) {
                    Calendar.SUNDAY -> activity.getString(R.string.domingo)
                    Calendar.MONDAY -> activity.getString(R.string.segunda)
                    Calendar.TUESDAY -> activity.getString(R.string.terca)
                    Calendar.WEDNESDAY -> activity.getString(R.string.quarta)
                    Calendar.THURSDAY -> activity.getString(R.string.quinta)
                    Calendar.FRIDAY -> activity.getString(R.string.sexta)
                    Calendar.SATURDAY -> activity.getString(R.string.sabado)
                    else -> "???"
                }
            }
            else -> {
                // print do dia e mes
                activity.resources.getString(R.string.view_pedidocollection_fragment_emissao_pedido_valor,
                        stringData.substring(6, stringData.length), dateHelper.numberToTruncatedMonth(Integer.parseInt(stringData.substring(4, 6))))
            }
        }
    }
}
