/*
 * Builds a new order item for a product. It looks up the payment condition of the cart's order and
 * the product's price table row, then derives a sale price by applying the condition's percentage
 * to the table price. It copies the product's descriptive fields onto the item and starts it
 * marked as altered, not edited, not bonus, with no server quantity.
 */
package sb.exalla.business.pedido.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.ItemPedidoFactory;
import sb.exalla.model.CondicaoPagamento;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;
import sb.exalla.model.Produto;
import sb.exalla.model.TabelaPreco;

public class ItemPedidoFactoryImpl implements ItemPedidoFactory {

    private String TAG = ItemPedidoFactoryImpl.class.getSimpleName();
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY);

    @Override
    public ItemPedido create(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) {
        //Buscar o percentual da condição de pagamento
        //Buscar o valor do produto na tabela preço
        CondicaoPagamento condicaoPagamento = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        // Precondition: a price table row must exist for the product, because its price is read
        // below without a null check.
        TabelaPreco tabelaPreco = TabelaPreco.get("Produto_codigo=?", produto.getCodigo());

        // With no matching condition the percentage is 0; otherwise its text is parsed, and
        // non-numeric text throws NumberFormatException.
        double percentualTabelaPreco = condicaoPagamento != null ? Double.parseDouble(condicaoPagamento.getPercentual_acrescimo_desconto()) : 0;
        double precoTabelaPreco = tabelaPreco.getValor_tabela_preco();

        // Example: a table price of 10.00 with a percentage of -5 gives -0.5 + 10 = 9.5, while a
        // positive percentage raises the price.
        double precoVenda = (percentualTabelaPreco / 100 * precoTabelaPreco ) + precoTabelaPreco;

        ItemPedido result = new ItemPedido();
        result.setAlterado(true);
        result.setQuantidade_editada(false);
        result.setBonificado(false);
        result.setQuantidadeServidor(null);
        result.setPedido_codigo(pedido.getCodigo());
        result.setProduto_codigo(produto.getCodigo());
        result.setDescricao(produto.getDescricao());
        result.setUnidade(produto.getUnidade());
        // The code comes from the overridable gerarCodigo, which by default is the product code as
        // text.
        result.setCodigo(gerarCodigo(carrinhoCompras, pedido, produto));
        result.setData(dateFormatter.format(new Date()));
        result.setId(produto.getId());
        result.setUrlImagem(produto.getUrlImagem());
        result.setCodigo_barras(produto.getCodigo_barras());
        result.setDesconto_maximo(produto.getDesconto_maximo());
        result.setAgrupamento(produto.getAgrupamento());
        // Only rounded values are stored: the adjusted sale price and the unadjusted table price,
        // each rounded half up to two decimals, so 9.456 becomes 9.46.
        result.setPreco_unitario_venda(Financier.round2d(precoVenda));
        result.setPreco_unitario_caixa(Financier.round2d(precoTabelaPreco));

        return result;
    }

    /**
     * Subclasses can override this to build a different item code; the default ignores the cart
     * and the order.
     */
    protected String gerarCodigo(CarrinhoCompras carrinhoCompras, Pedido pedido, Produto produto) {
        return produto.getCodigo() + "";
    }
}
