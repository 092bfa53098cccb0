/*
 * Creates a fresh order stamped with today's date as dd/MM/yyyy, an empty observation,
 * oportunidade_visualizada set to false, and a code built from the current time.
 */
package sb.exalla.business.pedido.support;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.PedidoFactory;
import sb.exalla.model.Pedido;

public class PedidoFactoryImpl implements PedidoFactory {

    private String LOG;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY);
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.GERMANY);

    @Override
    public Pedido create(CarrinhoCompras carrinhoCompras) {
        Log.d(LOG,"[PedidoFactoryImpl] criar(CarrinhoCompras carrinho)");

        Date dataHoraAtual = new Date();

        Pedido pedido = new Pedido();
        pedido.setData_pedido(dateFormatter.format(dataHoraAtual));
        pedido.setCodigo(gerarCodigo(carrinhoCompras));
        pedido.setObservacao("");
        pedido.setOportunidade_visualizada(false);

        return pedido;
    }

    /**
     * The code is the current time as twelve digits in the form ddMMyyHHmmss, at one-second
     * resolution, so two orders created within the same second get the same code; the cart
     * argument is not used.
     */
    private String gerarCodigo(CarrinhoCompras carrinhoCompras){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

}
