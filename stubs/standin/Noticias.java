// Stand-in back end (see StandIn): noticiasapp and contadornoticia (issue 12).
package standin;

class Noticias {

	private final StandIn standIn;

	Noticias(StandIn standIn) {
		this.standIn = standIn;
	}
}
