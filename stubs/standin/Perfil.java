// Stand-in back end (see StandIn): uploadperfil, endereco and the CEP lookups (issue 10).
package standin;

class Perfil {

	private final StandIn standIn;

	Perfil(StandIn standIn) {
		this.standIn = standIn;
	}
}
