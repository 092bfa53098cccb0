package sb.exalla.model;

import java.io.Serializable;

/**
 * Cupom de desconto aplicado a um item do pedido: o valor que ainda pode descontar.
 */
public class Cupom implements Serializable {
	private static final long serialVersionUID = 1L;

	private Double _valor = 0.0;

	public Double getValor() {
		return _valor;
	}

	public void retirarValor(Double valor) {
		_valor -= valor;
	}
}
