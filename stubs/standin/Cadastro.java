// Stand-in back end (see StandIn): the self-registration (issue 11).
package standin;

class Cadastro {

	private final StandIn standIn;

	Cadastro(StandIn standIn) {
		this.standIn = standIn;
	}
}
