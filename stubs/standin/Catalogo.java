// Stand-in back end (see StandIn): groups, subgroups, products, prices, search, listamagica, detalheproduto, avisame, favoritar (issue 6).
package standin;

class Catalogo {

	private final StandIn standIn;

	Catalogo(StandIn standIn) {
		this.standIn = standIn;
	}
}
