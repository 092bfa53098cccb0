// Stand-in back end (see StandIn): the open order of each client, selfcamp 2, 3, 4, 6, 7 and buscar's financial data (issue 7).
package standin;

class Carrinho {

	private final StandIn standIn;

	Carrinho(StandIn standIn) {
		this.standIn = standIn;
	}
}
