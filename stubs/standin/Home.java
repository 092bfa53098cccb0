// Stand-in back end (see StandIn): about us (quemsomosapp), stores and home data (issue 5).
package standin;

class Home {

	private final StandIn standIn;

	Home(StandIn standIn) {
		this.standIn = standIn;
	}
}
