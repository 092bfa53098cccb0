// Stand-in back end (see StandIn): the company's own content — quemsomosapp answers, by the tag asked for,
// the about-us text ("empresa"), the home screen's tiles and leaflet ("home": HomeData) or the stores ("lojas": Loja)
// of the company of home.json, when the request's empresa_id is the data set's.
package standin;

import org.json.JSONObject;

class Home {

	private final StandIn standIn;

	Home(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrar("exalla_quemsomosapp", this::quemSomos);
	}

	/** {empresa_id, tag}: {quemsomos: html} for "empresa", else {<tag>: [...]} (each item's fields as the columns). */
	private Object quemSomos(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		if (!pedido.optString("empresa_id").equals(standIn.dados.getString("empresa_id")))
			return StandIn.status(false, "Empresa não encontrada");
		String tag = pedido.getString("tag");
		JSONObject empresa = standIn.dados.getJSONObject("empresa");
		if (tag.equals("empresa"))
			return new JSONObject().put("quemsomos", empresa.getString("quemsomos"));
		return new JSONObject().put(tag, empresa.getJSONArray(tag));
	}
}
