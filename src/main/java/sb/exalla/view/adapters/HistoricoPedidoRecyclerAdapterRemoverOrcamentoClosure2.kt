package sb.exalla.view.adapters

// Does nothing when invoked.
internal object HistoricoPedidoRecyclerAdapterRemoverOrcamentoClosure2 : () -> Unit {

    /**
     * As a single object, every no-op callback shares one instance.
     */
    override fun invoke() { }

}
