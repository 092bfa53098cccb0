// Stand-in back end (see StandIn): selfcamp 8, pesquisaapp, cartao, and the MaxiPago stand-in (issue 8).
package standin;

class Checkout {

	private final StandIn standIn;

	Checkout(StandIn standIn) {
		this.standIn = standIn;
	}
}
