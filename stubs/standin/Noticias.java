// Stand-in back end (see StandIn): news — noticiasapp (the app's op and its HTTPS host) answers the news of
// noticias.json with the tag asked for, each unread for the user until contadornoticia has received its view ('v') from
// that user; contadornoticia keeps every view, favourite and share it receives.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class Noticias {

	private final StandIn standIn;

	Noticias(StandIn standIn) {
		this.standIn = standIn;
		standIn.registrar("exalla_noticiasapp", this::noticias);
		standIn.registrar("noticiasapp", this::noticias);
		standIn.registrar("exalla_contadornoticia", this::contar);
	}

	/** {tag, empresa, cpf, email} (or restricao for a guest): {response: {<tag>: [news]}}. */
	private Object noticias(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		String tag = pedido.getString("tag");
		JSONArray lista = new JSONArray();
		for (JSONObject noticia : standIn.buscar("noticias", "tiponoticia", tag))
			lista.put(new JSONObject(noticia.toString()).put("naolida", !lida(noticia.getInt("id"), pedido.optString("cpf", null))));
		return new JSONObject().put("response", new JSONObject().put(tag, lista));
	}

	/** {id, empresa_id, tipo (v view, f favourite, c share), cpf, email}: kept in the data set. */
	private Object contar(Object corpo) throws Exception {
		JSONObject pedido = (JSONObject) corpo;
		if (standIn.buscar("noticias", "id", pedido.getInt("id")).isEmpty())
			return StandIn.status(false, "Notícia não encontrada");
		standIn.dados.getJSONArray("contagens").put(pedido);
		return StandIn.status(true, "");
	}

	private boolean lida(int id, String cpf) throws Exception {
		for (JSONObject contagem : standIn.buscar("contagens", "id", id))
			if (cpf != null && cpf.equals(contagem.optString("cpf")) && "v".equals(contagem.getString("tipo")))
				return true;
		return false;
	}
}
