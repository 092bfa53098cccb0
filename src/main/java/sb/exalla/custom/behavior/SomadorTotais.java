/*
 * Keeps an order's totals in step with cart edits, with each overridden hook recomputing item
 * discounts, order totals or both. calculaTotaisPedido sums box and sale prices over all items and
 * writes the discount and percentage fields. It then calls atualizarTotalPedido, which writes
 * preco_total_pedido last as the sum of quantity times sale price. A payment condition change
 * other than "PADRAO" and a quantity change both reprice items before the totals are taken.
 */
package sb.exalla.custom.behavior;

import android.util.Log;

import sb.exalla.business.pedido.AbstractCarrinhoComprasBehavior;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.support.Financier;
import sb.exalla.model.CondicaoPagamento;
import sb.exalla.model.ItemPedido;
import sb.exalla.model.Pedido;

import ixvaria.bean.PropertyChangeEvent;

public class SomadorTotais extends AbstractCarrinhoComprasBehavior {
	String LOG = SomadorTotais.class.getSimpleName();
	@Override
	public void aoDepoisIniciarEdicaoPedido(CarrinhoCompras carrinho, Pedido pedido) {
		Log.d(LOG, "--- aoDepoisIniciarEdicaoPedido");
		// The total is written first, then calculaTotaisPedido recomputes every field and writes
		// the total once more through its own closing call.
		atualizarTotalPedido(pedido);
		calculaTotaisPedido(pedido);
	}

	@Override
	public void aoDepoisAdicionarItemPedido(CarrinhoCompras carrinho, Pedido pedido, ItemPedido itemPedido) {
		Log.d(LOG, "--- aoDepoisAdicionarItemPedido");
		// Only preco_total_pedido is refreshed on add; the discount and percentage fields wait for
		// a later recompute hook.
		atualizarTotalPedido(pedido);
	}
	
	@Override
	public void aoDepoisRemoverItemPedido(CarrinhoCompras carrinho, Pedido pedido, ItemPedido itemPedido) {
		Log.d(LOG, "--- aoDepoisRemoverItemPedido");
		calculaTotaisPedido(pedido);
	}
	
	@Override
	public void aoDepoisFinalizarEdicaoItemPedido(CarrinhoCompras carrinho, Pedido pedido, ItemPedido itemPedido) {
		Log.d(LOG, "--- aoDepoisFinalizarEdicaoItemPedido");
		calculaTotaisPedido(pedido);
	}
	
	@Override
	public void aoMudarPropriedadePedido(CarrinhoCompras carrinho, Pedido pedido, PropertyChangeEvent evt) {
		
		if (evt.getPropertyName().equals("CondicaoPagamento_codigo")) {
			Log.d(LOG, "--- aoMudarPropriedadePedido CONDICAO");
			if (pedido.getCondicaoPagamento_codigo() != null) {
				// A null code or "PADRAO" leaves item discounts and order totals untouched.
				if (!pedido.getCondicaoPagamento_codigo().equals("PADRAO")) {
					for (ItemPedido ip : pedido.getItensPedido()) {
						this.atualizarPrecosItensPedido(carrinho, ip);
					}
					calculaTotaisPedido(pedido);	
				}
			}
		}
		if (evt.getPropertyName().equals("valor_bonificado_Web")) {
			Log.d(LOG, "--- aoMudarPropriedadePedido VALOR_BONIFICADO_WEB");
			calculaTotaisPedido(pedido);
		}
	}
	
	@Override
	public void aoMudarPropriedadeItemPedido(CarrinhoCompras carrinho, Pedido pedido, ItemPedido itemPedido, PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("quantidade")) {	
			Log.d(LOG, "--- aoMudarPropriedadeItemPedido QUANTIDADE");
			// Propagation on the item is switched off while its discount is set and saved and the
			// totals are recomputed, and switched back on afterwards.
			itemPedido.desativarPropagacaoMudancas();
			this.atualizarPrecosItensPedido(carrinho, itemPedido);
			calculaTotaisPedido(pedido);
			itemPedido.ativarPropagacaoMudancas();
		}
	}
	
	private void calculaTotaisPedido(Pedido pedido) {
		Log.d(LOG, "--- CALCULAR TOTAIS PEDIDO");
		double preco_total = 0;
		double valor_bruto = 0;
		double preco_liquido = 0;
	
		for (ItemPedido ip : pedido.getItensPedido()) {
			// Novos valores 
			double desconto = ip.getValor_desconto();
			int qnt = ip.getQuantidade();
			double bonificado = ip.getValorBonificado();
			
				// Example: two items, each with quantity 2, box price 10 and sale price 9, give
				// valor_bruto 40 and preco_liquido 36, and preco_total equals valor_bruto here.
				preco_total += ip.getPreco_unitario_caixa() * ip.getQuantidade();
				valor_bruto += ip.getPreco_unitario_caixa() * ip.getQuantidade();
				preco_liquido += ip.getPreco_unitario_venda() * ip.getQuantidade();
		}
			Log.d(LOG, "--- valor bonificado web " + pedido.getValor_bonificado_Web());
			// The order discount adds only these three order-level values; item valor_desconto
			// does not enter it.
			double totalDesconto = pedido.getValor_bonificado_Web() + pedido.getValor_desconto_volume() + pedido.getValor_total_desconto_Web();
			pedido.setPreco_total_pedido(preco_total);
			pedido.setValor_total_desconto(totalDesconto);
			pedido.setPreco_liquido_pedido(preco_liquido);
			pedido.setPercentual_desconto(Financier.round2d(Financier.generatePercentage(preco_liquido, valor_bruto)) + pedido.getPercentual_bonificado_Web());
			
			
			Log.d(LOG, "--- total desconto " + pedido.getValor_total_desconto());
		// This runs last, so preco_total_pedido ends as the sum of quantity times sale price (36
		// in the example above), replacing the box-price sum set earlier.
		atualizarTotalPedido(pedido);
	}
	
	public void atualizarPrecosItensPedido(CarrinhoCompras carrinho, ItemPedido itemPedido) {
		// The condition code is read from the cart's order, not from a passed order.
		String codCondicao = carrinho.getPedido().getCondicaoPagamento_codigo();
		
		CondicaoPagamento cp = CondicaoPagamento.get("codigo=?", codCondicao);
		double percentualDesconto = cp != null ? Double.parseDouble(cp.getPercentual_acrescimo_desconto()) : 0;
		
		double preco = itemPedido.getPreco_unitario_caixa();
		
		// The discount per box is box price minus sale price, e.g. 10 - 9 = 1, and it is negative
		// when the sale price is higher; save then persists the item.
		itemPedido.setValor_desconto(itemPedido.getPreco_unitario_caixa() - itemPedido.getPreco_unitario_venda());
		
		
		itemPedido.save();
	}
	
	private void atualizarTotalPedido(Pedido pedido) {
		double total = 0.0;
		for (ItemPedido ip : pedido.getItensPedido())
			total+= ip.getQuantidade() * ip.getPreco_unitario_venda();
		try {		
			// The finally block turns propagation back on even if the setter throws.
			pedido.desativarPropagacaoMudancas();
		pedido.setPreco_total_pedido(total);
		} finally {
			pedido.ativarPropagacaoMudancas();
		}
	}
}
