/*
 * Fills a format pattern with the code and company code of the order held by the cart given at
 * construction, reading the cart on each call; the parameter map is ignored.
 */
package sb.exalla.business.pedido.support;

import java.util.Map;

import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.SelectFormatter;

/**
 * Default Implementation that formats a select
 */

public class DefaultPedidoItemListSelectFormatter implements SelectFormatter {

    private CarrinhoCompras carrinhoCompras;

    public DefaultPedidoItemListSelectFormatter(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    @Override
    public String format(String pattern, Map<String, Object> parametersNamedValue) {
        // The first format specifier gets the order code and the second gets the company code; a
        // pattern needing more arguments makes String.format throw MissingFormatArgumentException.
        return String.format(pattern,
                carrinhoCompras.getPedido().getCodigo(),
                carrinhoCompras.getPedido().getEmpresa_codigo());

    }
}
