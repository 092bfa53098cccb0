// Stand-in back end (see StandIn): pedido_cadastrado, copiarpedido, selfcamp 9, titulo (issue 9).
package standin;

class Historico {

	private final StandIn standIn;

	Historico(StandIn standIn) {
		this.standIn = standIn;
	}
}
