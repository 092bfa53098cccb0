/*
 * Fetches the app's data from a remote JSON service by POST and turns each reply into local beans
 * for the entity framework: publications, courses and tips, company pages, customer finance data,
 * invoices, campaigns, groups, subgroups, orders and products. The framework calls
 * beforeSaveEntities to wipe the local rows of each requested class, then loadEntities, which
 * hands each class to a private loader. Each loader builds a request, calls invokeExalla and maps
 * the returned DataNode tree field by field into beans. Loaders read the logged user from the
 * injected AuthHandler and the company id from AppContext, and campaign loading reads and updates
 * the shared CarrinhoCompras order. Public helpers serve other callers: an order check, campaign
 * refresh, postal-code lookups and Glide image request headers.
 */
package sb.exalla.custom;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.load.model.LazyHeaders;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import sb.core.auth.AuthHandler;
import sb.core.bean.AbstractEntityLoader;
import sb.core.bean.SBBean;
import sb.core.data.DataNode;
import sb.core.data.support.JsonDataNodeParser;
import sb.core.foundation.SBApplication;
import sb.core.foundation.support.IncrementalIdGenerator;
import sb.core.online.RemoteMethodClient;
import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.model.AppContext;
import sb.exalla.model.BandeiraCartao;
import sb.exalla.model.Campanha;
import sb.exalla.model.CampanhaAtivada;
import sb.exalla.model.Cliente;
import sb.exalla.model.Cliente_financeiro;
import sb.exalla.model.CondicaoPagamento;
import sb.exalla.model.Curso;
import sb.exalla.model.Dica;
import sb.exalla.model.FormaPagamento;
import sb.exalla.model.Grupo;
import sb.exalla.model.HomeData;
import sb.exalla.model.Item_pedido_cadastrado;
import sb.exalla.model.Loja;
import sb.exalla.model.Parcelas;
import sb.exalla.model.Pedido_cadastrado;
import sb.exalla.model.PrecoEscalonado;
import sb.exalla.model.Produto;
import sb.exalla.model.Publicacao;
import sb.exalla.model.QuemSomos;
import sb.exalla.model.Situacao_pedido;
import sb.exalla.model.SubGrupo;
import sb.exalla.model.TabelaPreco;
import sb.exalla.model.Titulo;

/**
 * Every loader returns a flat List<SBBean> that can mix types, such as a product with its price
 * rows or finance data with payment forms and groups, so callers must not assume one class per
 * list.
 */
public class ExallaEntityLoader extends AbstractEntityLoader {

    /**
     * Set through setAuthHandler. A null logged user means an anonymous session, which the
     * publication, course, group, subgroup and product loaders handle. The finance, invoice,
     * campaign and order loaders read the session's "cliente" without a check, so they need a
     * login.
     */
    private AuthHandler authHandler;
    /**
     * Shared order state. loadCampanhaAtivada reads the order's budget number, customer, payment
     * condition and payment form from it, and atualizarCampanhasAtivadas writes the server's
     * budget number back into it.
     */
    private CarrinhoCompras carrinhoCompras;
    /**
     * Log tag, the class's simple name.
     */
    private String LOG = ExallaEntityLoader.class.getSimpleName();

    /** Certificado (PEM) dos hosts de Security.getHost, da configuração server.certificate do perfil. */
    public static String certificate = SBApplication.getCompanyProfile().getProperty("server.certificate");

    public void setWebserviceClient(RemoteMethodClient wsClient) {}

    public void setWebserviceClientMerchant(RemoteMethodClient client) {}

    /**
     * Runs before new rows are saved and deletes the local copies of each class about to be
     * reloaded, so stale rows do not survive. Only classes that are keys of filtersByClass are
     * handled, as in loadEntities. A class present only in the classes array is neither cleared
     * nor loaded. Parcelas and BandeiraCartao have no branch here; their loader clears them.
     */
    @Override
    public void beforeSaveEntities(Class<? extends SBBean>[] classes, Integer limit, Integer skip, 
    		Map<Class, Map<String, FilterTerm>> filtersByClass) {
    	Log.d(LOG, "--- BEFORE SAVE ENTITIES");
    	for(Class<? extends SBBean> c: filtersByClass.keySet()) {                
            if(c == Publicacao.class) {
            	// Only publications of the requested type are removed, so other types stay cached.
            	// The Publicacao filter map must contain "tipo", or this line throws a
            	// NullPointerException.
            	Publicacao.deleteBatch("tipo = ?", filtersByClass.get(c).get("tipo").getValue());
            	
            } else if (c == Curso.class) {
            	Curso.deleteAll();
            	
            } else if (c == Dica.class) {
            	Dica.deleteAll();
            	
            } else if (c == CondicaoPagamento.class) {
            	CondicaoPagamento.deleteAll();
            	
            } else if (c == FormaPagamento.class) {
            	FormaPagamento.deleteAll();
            	
            } else if (c == Cliente_financeiro.class) {
            	// loadClienteFinanceiro also returns payment forms, payment conditions, groups and
            	// subgroups, so those tables are emptied here before its rows arrive.
            	Cliente_financeiro.deleteAll();
            	Grupo.deleteAll();
            	SubGrupo.deleteAll();
            	CondicaoPagamento.deleteAll();
            	FormaPagamento.deleteAll();
            	
            } else if (c == Titulo.class) {
            	Titulo.deleteAll();
            	
            } else if (c == Campanha.class) {
            	Campanha.deleteAll();
            	
            } else if (c == Grupo.class) {
            	Grupo.deleteAll();
            	
            } else if (c == SubGrupo.class) {
            	SubGrupo.deleteAll();
            	
            } else if (c == Pedido_cadastrado.class) {
            	// Orders are reloaded together with their items and situation rows, which
            	// loadPedidoCadastrado rebuilds in the same call.
            	Pedido_cadastrado.deleteAll();
            	Item_pedido_cadastrado.deleteAll();
            	Situacao_pedido.deleteAll();
            	
            } else if (c == Produto.class) {
            	// Products arrive page by page with skip as the offset, so the tables are cleared
            	// only for the first page. Later pages, skip 50 for instance, append to the rows
            	// already saved. The price tables and tiered prices that loadProduto emits with
            	// each product are cleared along with the products.
            	if(skip == null || skip == 0){
	            	Produto.deleteAll();
	            	TabelaPreco.deleteAll();
	            	PrecoEscalonado.deleteAll();
            	}
            	
            } else if (c == CampanhaAtivada.class) {
            	Log.d(LOG, "--- APAGA CAMPANHA");
                CampanhaAtivada.deleteAll();
 	        	
            } else if (c == QuemSomos.class) {
            	QuemSomos.deleteAll();
            	
            } else if (c == HomeData.class) {
            	HomeData.deleteAll();
            	
            } else if (c == Loja.class) {
            	Loja.deleteAll();
            	
            }
    	}
    }

    /**
     * Builds the beans for every class keyed in filtersByClass and joins each loader's results in
     * the map's iteration order. A class with no branch adds nothing. Any loader exception,
     * including a network or parsing failure in invokeExalla, propagates, and the partial list is
     * lost.
     */
    @Override
    public List<SBBean> loadEntities(Class<? extends SBBean>[] classes, Integer limit,
		Integer skip, Map<Class, Map<String, FilterTerm>> filtersByClass) throws Exception {
        // The loaders below read authHandler and carrinhoCompras, so injection is requested before
        // any dispatch.
        SBApplication.injectDependencies(this);

        Log.d(LOG, "--- LOAD ENTITIES");
        List<SBBean> retList = new ArrayList<SBBean>();
        
        // && binds tighter than ||, so the test reads (limit > 0) or (limit == null). A limit of
        // null or 5 loads, while 0 or -1 skips every loader and returns an empty list.
        if(limit != null && limit > 0 || limit == null) {
		
	        for(Class<? extends SBBean> c: filtersByClass.keySet()) {   
	            // ************ publicacao ***************
	            if(c == Publicacao.class) {
	                    retList.addAll(loadPublicacao(limit, skip, filtersByClass.get(c)));
	                    
	            } else if(c == Curso.class || c == Dica.class) {
	            	// Courses and tips share one reflective loader that creates instances of the
	            	// requested class c.
	            	retList.addAll(loadNovidade(c, filtersByClass.get(c)));
	            	
	            } else if(c == Cliente_financeiro.class) {
	            	retList.addAll(loadClienteFinanceiro(limit, skip, filtersByClass.get(c)));
	            	
	            } else if(c == Titulo.class){
	            	retList.addAll(loadTitulo(limit, skip, filtersByClass.get(c)));
	            	
	            } else if (c == Campanha.class) {
	            	retList.addAll(loadCampanha(limit, skip, filtersByClass.get(c)));
	            	
	            } else if(c == Grupo.class){
	            	retList.addAll(loadGrupo(limit, skip, filtersByClass.get(c)));
	            	
	            } else if(c == SubGrupo.class){
	            	 
	            	retList.addAll(loadSubGrupo(limit, skip, filtersByClass.get(c)));
	            } else if(c == Pedido_cadastrado.class){
	            	retList.addAll(loadPedidoCadastrado(limit, skip, filtersByClass.get(c)));
	            	
	            } else if(c == Produto.class) {
	            	retList.addAll(loadProduto(limit, skip, filtersByClass.get(c)));
	            	
	            } else if (c == CampanhaAtivada.class){
	            	retList.addAll(loadCampanhaAtivada(limit, skip, filtersByClass.get(c)));
	            	
	            } else if (c == QuemSomos.class) {
	            	retList.addAll(loadQuemSomos(limit, skip, filtersByClass.get(c)));           
	            } else if (c == HomeData.class || c == Loja.class) {
	            	// HomeData and Loja share loadEmpresa, which picks the request tag from the
	            	// class.
	            	retList.addAll(loadEmpresa(c));
	            }
	        }
	        
        }
        return retList;
    }

    /**
     * Publications for the type in the "tipo" filter. Anonymous users get the "promocao"
     * restriction. Logged users are identified by the CPF and e-mail of the first local Cliente
     * row. The limit and skip parameters are not sent.
     */
    private List<SBBean> loadPublicacao(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
        Log.d(LOG, "--- LOAD PUBLICAÇÃO");
        Map<String, Object> params = new HashMap<>();
        AppContext appCtx = AppContext.getFirst();
        List<SBBean> entities = new ArrayList<>();

        // The tag also names the result array read below: tag X is read back from response.X.
        params.put("tag", filterTerms.get("tipo").getValue());
        params.put("empresa", appCtx.getEmpresa_id());
        
        if(authHandler.getLoggedUser() == null) {
        	params.put("restricao", "promocao");
        } else {
        	params.put("cpf", Cliente.getFirst().getCpf_cliente());
        	params.put("email", Cliente.getFirst().getEmail());
        }

        // The request goes to the "noticiasapp" operation as a single JSON object, not wrapped in
        // an array as the buscar calls are.
        DataNode dn = invokeExalla("noticiasapp", new JSONObject(params).toString());
        for (DataNode n : dn.getAttr("response").getAttr(filterTerms.get("tipo").getValue().toString()).getNestedNodes()) {
        	
            Publicacao publicacao = new Publicacao();
            
            publicacao.setId(n.getAttr("id").str());
            publicacao.setTitulo(n.getAttr("titulo").str());
            publicacao.setSubtitulo(n.getAttr("subtitulo").str());
            publicacao.setConteudo(n.getAttr("informacao").str());
            publicacao.setUrlImagem(n.getAttr("imagem").str());
            publicacao.setGaleria(n.getAttr("galeria").str());
            publicacao.setData_inicial(n.getAttr("data_inicial").str());
            publicacao.setData_final(n.getAttr("data_final").str());
            publicacao.setNaoLida(n.getAttr("naolida").bool());
            // The stored type comes from the request filter, not the reply, so the deleteBatch on
            // "tipo" in beforeSaveEntities finds these rows on the next refresh.
            publicacao.setTipo(filterTerms.get("tipo").getValue().toString());
            
            entities.add(publicacao);
        }
        return entities;
    }

    /**
     * Cursos e dicas (NovidadeFragment carrega a entidade com "Publicacao.tipo = <tipo>"): as publicações do
     * noticiasapp com a tag do tipo, cada uma na sua entidade.
     */
    private List<SBBean> loadNovidade(Class<? extends SBBean> c, Map<String, FilterTerm> filterTerms) throws Exception {
        // Courses and tips filter on the key "Publicacao.tipo" instead of "tipo". The map must
        // contain that key, or this throws a NullPointerException.
        String tipo = filterTerms.get("Publicacao.tipo").getValue().toString();
        JSONObject params = new JSONObject();
        params.put("tag", tipo);
        params.put("empresa", AppContext.getFirst().getEmpresa_id());
        if(authHandler.getLoggedUser() == null) {
        	params.put("restricao", "promocao");
        } else {
        	params.put("cpf", Cliente.getFirst().getCpf_cliente());
        	params.put("email", Cliente.getFirst().getEmail());
        }

        List<SBBean> entities = new ArrayList<>();
        // Each pair maps a setter suffix to a reply attribute: {"Conteudo","informacao"} calls
        // setConteudo(String) with the "informacao" text. Every target class must declare all nine
        // setters with a String parameter, or getMethod throws NoSuchMethodException.
        // "ProdutosRelacionados" from "produto" is read only here, not in loadPublicacao.
        String[][] campos = {{"Id", "id"}, {"Titulo", "titulo"}, {"Subtitulo", "subtitulo"}, {"Conteudo", "informacao"},
        		{"Url", "imagem"}, {"Galeria", "galeria"}, {"Data_inicial", "data_inicial"}, {"Data_final", "data_final"},
        		{"ProdutosRelacionados", "produto"}};
        for (DataNode n : invokeExalla("noticiasapp", params.toString()).getAttr("response").getAttr(tipo).getNestedNodes()) {
        	// newInstance needs an accessible no-argument constructor on c.
        	SBBean novidade = c.newInstance();
        	for (String[] campo : campos)
        		c.getMethod("set" + campo[0], String.class).invoke(novidade, n.getAttr(campo[1]).str());
        	// getMethod matches parameter types exactly, so setNaoLida must take Boolean, not
        	// primitive boolean, and setTipo must take String.
        	c.getMethod("setNaoLida", Boolean.class).invoke(novidade, n.getAttr("naolida").bool());
        	c.getMethod("setTipo", String.class).invoke(novidade, tipo);
        	entities.add(novidade);
        }
        return entities;
    }
    
    /**
     * Builds a single QuemSomos bean from the top-level "quemsomos" attribute of the quemsomosapp
     * reply for tag "empresa". This request names the company key "empresa_id", while the
     * publication requests use "empresa".
     */
    private List<SBBean> loadQuemSomos(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
    	List<SBBean> entities = new ArrayList<SBBean>();
    	AppContext appCtx = AppContext.getFirst();      
        JSONObject jsonReq = new JSONObject();
        jsonReq.put("empresa_id", appCtx.getEmpresa_id());
        jsonReq.put("tag", "empresa");
        DataNode tree = invokeExalla("quemsomosapp", jsonReq.toString());
        QuemSomos quemSomos = new QuemSomos();
        // getValue is stored as the HTML unchanged, not through str() as elsewhere.
        quemSomos.setHtml(tree.getAttr("quemsomos").getValue());
        entities.add(quemSomos);
    	
    	return entities;
    	
    }

    /**
     * Telas da home (HomeData: HomeFragment, EncarteFullScreen) e lojas (Loja: LojasFragment) da empresa: o mesmo
     * quemsomosapp com a tag "home" ou "lojas"; cada campo da resposta vai para a coluna de mesmo nome.
     */
    private List<SBBean> loadEmpresa(Class<? extends SBBean> c) throws Exception {
        // Any class other than HomeData gets "lojas"; loadEntities only sends HomeData or Loja
        // here.
        String tag = c == HomeData.class ? "home" : "lojas";
        JSONObject jsonReq = new JSONObject();
        jsonReq.put("empresa_id", AppContext.getFirst().getEmpresa_id());
        jsonReq.put("tag", tag);
        List<SBBean> entities = new ArrayList<>();
        for (DataNode n : invokeExalla("quemsomosapp", jsonReq.toString()).getAttr(tag).getNestedNodes()) {
        	SBBean bean = c.newInstance();
        	// Fields come from the bean's own property map, so a new property is filled without
        	// code changes when the reply has an attribute of the same name. For example, a
        	// property "endereco" is set through setEndereco(String). Attributes absent from the
        	// node leave the property untouched. A property whose attribute is present must have a
        	// String setter, or getMethod throws.
        	for (String campo : bean.getPropertiesValues().keySet())
        		if (n.hasAttr(campo))
        			c.getMethod("set" + Character.toUpperCase(campo.charAt(0)) + campo.substring(1), String.class).invoke(bean, n.getAttr(campo).str());
        	entities.add(bean);
        }
        return entities;
    }

    /**
     * Customer finance data from one buscar call with several tags. Besides the Cliente_financeiro
     * rows, the list holds payment forms and their conditions, card brands, installments, groups
     * and subgroups. A logged user whose session holds "cliente" is required.
     */
    private List<SBBean> loadClienteFinanceiro(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
        List<SBBean> entities = new ArrayList<>();
        JSONObject jsonReq = new JSONObject();
        FormaPagamento formaPagamento;
        CondicaoPagamento condicaoPagamento;

        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        Log.d(LOG, "--- LOAD CLIENTE FINANCEIRO");
        jsonReq.put("chave", cliente.getCodigo());
        // The tags go out as one comma-separated string, and each one comes back as an attribute
        // of the first reply element read below.
        jsonReq.put("tag", "cliente, grupo, dadospagamento, subgrupo");
        
		// Builds filtro = [{"subgrupo":{"codigo_grupo":""}}], the same subgroup filter
		// loadSubGrupo sends, with an empty group code.
		JSONObject filterTerm = new JSONObject();
        filterTerm.put("codigo_grupo", "");
        JSONObject filter = new JSONObject();
        filter.put("subgrupo", filterTerm);
        JSONArray filter2 = new JSONArray();
        filter2.put(filter);
		jsonReq.put("filtro", filter2);
        
		// The service takes an array of request objects and answers with an array. Only element 0
		// is read, so the reply must contain at least one element or get(0) throws.
		JSONArray jsonReq2 = new JSONArray();
        jsonReq2.put(jsonReq);
        
		DataNode dn = invokeExalla("buscar", jsonReq2.toString());
        
        // beforeSaveEntities has no branch for these two tables, so they are cleared here. This
        // happens only after the request returned and just before new rows are built; a failed
        // request leaves the old rows in place.
        Parcelas.deleteAll();
        BandeiraCartao.deleteAll();
        for(DataNode n : dn.getNestedNodes().get(0).getAttr("cliente").getNestedNodes()) {
        	Log.d(LOG, "--- entrou ");
        	Cliente_financeiro cliente_financeiro = new Cliente_financeiro();
        	// The code comes from the session Cliente, not from the reply.
        	cliente_financeiro.setCodigo(cliente.getCodigo());
        	cliente_financeiro.setLimite_credito(n.getAttr("limite_credito").real());
        	cliente_financeiro.setPercentual_tolerancia_saldo_credito(n.getAttr("percentual_tolerancia_saldo_credito").real());
        	cliente_financeiro.setSituacao_cliente(n.getAttr("situacao_cliente").str());
        	cliente_financeiro.setSaldo_limite_credito(n.getAttr("saldo_limite_credito").real());
        	entities.add(cliente_financeiro);      	       	
        }
        
        // "formapagamento" is walked four times in all. This pass builds the forms; the later
        // passes read each form's nested "condicao_pagamento", "bandeira" and "parcela" arrays.
        for(DataNode n : dn.getNestedNodes().get(0).getAttr("formapagamento").getNestedNodes()) {
        	formaPagamento = new FormaPagamento();
        	formaPagamento.setCodigo(n.getAttr("codigo_forma_pgto").str());
        	formaPagamento.setDescricao(n.getAttr("descricao_forma_pgto").str());
        	entities.add(formaPagamento);
        }
        
        // Conditions are flattened across all forms, and no CondicaoPagamento field records the
        // form it came from.
        for(DataNode c: dn.getNestedNodes().get(0).getAttr("formapagamento").getNestedNodes()) {
        	for(DataNode n : c.getAttr("condicao_pagamento").getNestedNodes()) {
        		condicaoPagamento = new CondicaoPagamento();
        		condicaoPagamento.setCodigo(n.getAttr("codigo_cond_pgto").str());
        		condicaoPagamento.setDescricao(n.getAttr("descricao_cond_pgto").str());
        		condicaoPagamento.setPercentual_acrescimo_desconto(n.getAttr("percentual_cond_pgto").str());
        		entities.add(condicaoPagamento);
        	}
        }
        
        List<DataNode> bandeiraCartoes;
        // Brands get codes from a generator created for this call instead of a server key.
        // Installments use their own separate generator below.
        IncrementalIdGenerator idGenerator = new IncrementalIdGenerator();

        for(DataNode c : dn.getNestedNodes().get(0).getAttr("formapagamento").getNestedNodes()) {
        	bandeiraCartoes = c.getAttr("bandeira").getNestedNodes();
        	for(DataNode n : bandeiraCartoes) {
            	BandeiraCartao bandeiraCartao = new BandeiraCartao();
            	bandeiraCartao.setCodigo(idGenerator.generate());
            	// trim strips surrounding blanks from the brand name before it is stored.
            	bandeiraCartao.setNome(n.getAttr("descricao").str().trim());
            	entities.add(bandeiraCartao);
            }
        }
        
        IncrementalIdGenerator idGeneratorNum = new IncrementalIdGenerator();
        
        for(DataNode c : dn.getNestedNodes().get(0).getAttr("formapagamento").getNestedNodes()) {
        	// The bandeiraCartoes variable is reused here for the "parcela" array, so the nodes
        	// below are installments, not brands.
        	bandeiraCartoes = c.getAttr("parcela").getNestedNodes();
        	
        	for(DataNode num: bandeiraCartoes){
        		Parcelas par = new Parcelas();
        		par.setCodigo(idGeneratorNum.generate());
        		par.setDescricao(num.getAttr("descricao").str().trim());
        		// numero_parcelas is read as an integer, while percentual and valor_minimo are
        		// read as reals, unlike the string fields elsewhere.
        		par.setNumeroParcelas(num.getAttr("numero_parcelas").intg());
        		par.setPercentual(num.getAttr("percentual").real());
        		par.setValorMinimo(num.getAttr("valor_minimo").real());
        		entities.add(par);
        	}
        	
        }
        
        Grupo grupo;
        // Groups and subgroups come from the same reply, so a finance load also refreshes the
        // catalog tree that beforeSaveEntities cleared for it.
        for(DataNode n : dn.getNestedNodes().get(0).getAttr("grupo").getNestedNodes()) {
        	grupo = new Grupo();
        	grupo.setCodigo(n.getAttr("codigo").str());
        	grupo.setDescricao(n.getAttr("descricao").str());
        	grupo.setImagemUrl(n.getAttr("imagem_grupo").str());
        	entities.add(grupo);
        }
        
        SubGrupo subGrupo;
        for(DataNode n : dn.getNestedNodes().get(0).getAttr("subgrupo").getNestedNodes()) {
        	subGrupo = new SubGrupo();
        	subGrupo.setCodigo(n.getAttr("codigo").str());
        	subGrupo.setDescricao(n.getAttr("descricao").str());
        	subGrupo.setImagemUrl(n.getAttr("imagem_grupo").str());
        	// Links the subgroup to its parent Grupo through the "grupo" code.
        	subGrupo.setGrupo_codigo(n.getAttr("grupo").str());
        	entities.add(subGrupo);
        }

        return entities;
	}

	/**
	 * Invoices of the logged customer. All values are kept as strings, and each row is tagged with
	 * the session customer's code. A login is required.
	 */
	private List<SBBean> loadTitulo(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
		 List<SBBean> entities = new ArrayList<>();
         JSONObject jsonReq = new JSONObject();
         Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
         Log.d(LOG, "--- LOAD TITULO");

         jsonReq.put("chave", cliente.getCodigo());
         jsonReq.put("tag", "titulo");
         JSONArray jsonReq2 = new JSONArray();
         jsonReq2.put(jsonReq);
         DataNode dn = invokeExalla("buscar", jsonReq2.toString());
         
         for(DataNode n : dn.getNestedNodes().get(0).getAttr("titulo").getNestedNodes()) {
        	 Titulo titulo = new Titulo();
        	 titulo.setCliente_codigo(cliente.getCodigo());
        	 titulo.setCodigo_titulo(n.getAttr("codigo_titulo").str());
        	 titulo.setNumero_titulo(n.getAttr("numero_titulo").str());
        	 titulo.setDescricao_forma_pagamento(n.getAttr("descricao_forma_pagamento").str());
        	 titulo.setData_vencimento(n.getAttr("data_vencimento").str());
        	 titulo.setValor_saldo_titulo(n.getAttr("valor_saldo_titulo").str());
        	 titulo.setValor_titulo(n.getAttr("valor_titulo").str());
        	 titulo.setQuantidade_dias_atraso(n.getAttr("quantidade_dias_atraso").str());
        	 titulo.setParcela(n.getAttr("parcela_titulo").str());
        	 entities.add(titulo);
         }
         
         return entities;
	}

	/**
	 * Campaigns for the logged customer from selfcamp with tipoRetorno 4. The "orcamento" field
	 * selects the scope: the filter "pedido_cadastrado.codigo" sends that order's code,
	 * "campanha.lista" sends "0", and no filter sends an empty string.
	 */
	@SuppressWarnings("unused")
	private List<SBBean> loadCampanha(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
        List<SBBean> entities = new ArrayList<>();
        JSONObject jsonReq = new JSONObject();
        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
        Log.d(LOG, "--- LOAD CAMPANHA");
        
        jsonReq.put("tipoRetorno", 4);
        if(filterTerms.containsKey("pedido_cadastrado.codigo")) {
        	jsonReq.put("orcamento", filterTerms.get("pedido_cadastrado.codigo").getValue());
        } else if (filterTerms.containsKey("campanha.lista")) {
        	jsonReq.put("orcamento", "0");
        } else {
        	jsonReq.put("orcamento", "");
        }
        
        jsonReq.put("codigoCli", cliente.getCodigo());
        jsonReq.put("codigoVend", "");
        jsonReq.put("codigoCond", "");
        jsonReq.put("formaPgto", "");
        DataNode dn = invokeExalla("selfcamp", jsonReq.toString());
        
        // A reply whose first element has no attributes means there are no campaigns. The reply
        // must still hold at least one element, or get(0) throws.
        if(dn.getNestedNodes().get(0).getAttrs().size() == 0) {
        	return entities;
        }
                
        for(DataNode n : dn.getNestedNodes()) {
	       Campanha campanha = new Campanha();
	       if(filterTerms.size() == 0) {
	    	   campanha.setOrcamento(n.getAttr("orcamento").str());
	       }
	       campanha.setImagem_url(n.getAttr("url").str());
	       campanha.setTipoCampanha(n.getAttr("tipoCampanha").str());
	       campanha.setMinimoVenda(n.getAttr("minimoVenda").str());
	       campanha.setTotalBoni(n.getAttr("totalBoni").str());
	       campanha.setCodigoCli(n.getAttr("codigoCli").str());
	       campanha.setOrcamento(n.getAttr("orcamento").str());
	       campanha.setQuantLimite(n.getAttr("quantLimite").str());
	       campanha.setCodProdBon(n.getAttr("codProdBon").str());
	       campanha.setDescricaoProd(n.getAttr("descricaoProd").str());
	       campanha.setCodigoBon(n.getAttr("codigoBon").str());
	       campanha.setDescricao(n.getAttr("descricao").str());
	       campanha.setQuantAtivada(n.getAttr("quantAtivada").str());
	       campanha.setQuantidadeSelecionada(n.getAttr("quantSelecionada").str());
	       campanha.setDataInicio(n.getAttr("dataInicio").str());
	       campanha.setDataFinal(n.getAttr("dataFinal").str());
	       campanha.setQuantidadeServidor(n.getAttr("quantSelecionada").str());
	       campanha.setQuantEssencial(n.getAttr("quantEssencial").str());
	       StringBuilder listaProdutos = new StringBuilder();
	      
	       // descricaoItem gets "code description," for each object whose tipo is not BONIFICACAO.
	       // Objects (VENDA,"10","A") and (BONIFICACAO,"20","B") give "10 A,". When objects exist
	       // but all are BONIFICACAO, descricaoItem is never set.
	       if(n.getAttr("objetos").getNestedNodes().size() > 0) {
		       for(DataNode c : n.getAttr("objetos").getNestedNodes()) {
		    	  if(!c.getAttr("tipo").str().equals("BONIFICACAO")) {
			    	  listaProdutos.append(c.getAttr("codigoProd").str().concat(" "));
			    	  listaProdutos.append(c.getAttr("descricao").str().concat(","));
			    	  campanha.setDescricaoItem(listaProdutos.toString());
		    	  }
		       } 
	       } else {
	    	   campanha.setDescricaoItem(listaProdutos.toString());
	       }
	       entities.add(campanha);
        } 
       
        return entities;
	}	
	
	/**
	 * Active campaigns for the order in the cart, with the order's payment condition and payment
	 * form. The beans are returned without being saved, so persistence is left to the framework.
	 */
	private List<SBBean> loadCampanhaAtivada(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
    	Log.d(LOG, "--- LOAD CAMPANHA ATV");

        JSONObject jsonReq = new JSONObject();

        jsonReq.put("tipoRetorno", 4);
        // The server budget number is sent once known; until then the local pre-budget is sent.
        // atualizarCampanhasAtivadas fills num_orcamento from the first reply, so later loads
        // switch to it.
        if(carrinhoCompras.getPedido().getNum_orcamento() == null) {
        	jsonReq.put("orcamento", carrinhoCompras.getPedido().getPre_orcamento());
        } else {
        	jsonReq.put("orcamento", carrinhoCompras.getPedido().getNum_orcamento());
        }
        
        jsonReq.put("codigoCli", carrinhoCompras.getCliente().getCodigo());
        jsonReq.put("codigoVend", "");
        jsonReq.put("codigoCond", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        jsonReq.put("formaPgto", carrinhoCompras.getPedido().getFormaPagamento_codigo());
        jsonReq.put("versao", "1.0.0");

        DataNode dn = invokeExalla("selfcamp", jsonReq.toString());

        return atualizarCampanhasAtivadas(dn, false);
    }

    /**
     * Maps a selfcamp reply to CampanhaAtivada beans. When isOrdenar is true, each bean is saved
     * as soon as it is built, which mudarLista relies on; loadCampanhaAtivada passes false. An
     * empty first element returns an empty list before the cart is touched.
     */
    private List<SBBean> atualizarCampanhasAtivadas(DataNode dn, boolean isOrdenar){
        List<SBBean> entities = new ArrayList<>();

        if(dn.getNestedNodes().get(0).getAttrs().size() == 0) {
            return entities;
        }
        // Only element 0 is checked for the budget number. A null value leaves the cart's current
        // number in place.
        if(dn.getNestedNodes().get(0).getAttr("orcamento").getValue() != null ) {
            carrinhoCompras.getPedido().setNum_orcamento(dn.getNestedNodes().get(0).getAttr("orcamento").getValue());
        }

        for(DataNode n : dn.getNestedNodes()) {
            CampanhaAtivada campanha = new CampanhaAtivada();
            campanha.setCodigoBon(n.getAttr("codigoBon").str());
            campanha.setDescricao(n.getAttr("descricao").str());
            campanha.setSelecionada(n.getAttr("quantSelecionada").str());
            campanha.setCodigoProdBoni(n.getAttr("codProdBon").str());
            campanha.setDescricaoProdBoni(n.getAttr("descricaoProd").str());
            campanha.setCodigoProdAtiv(n.getAttr("codigoProdAtiv").str());
            campanha.setDescricaoProdAtiv(n.getAttr("descricaoProdAtiv").str());
            campanha.setDescricaoAtiv(n.getAttr("descricaoAtiv").str());
            campanha.setQuantLimite(n.getAttr("quantLimite").str());
            campanha.setQuantAtivada(n.getAttr("quantAtivada").str());
            campanha.setQuantNecessaria(n.getAttr("quantNecessaria").str());
            campanha.setQuantEssencial(n.getAttr("quantEssencial").str());
            campanha.setValorPedido(n.getAttr("valorPedido").real());
            campanha.setQuantPedido(n.getAttr("quantPedido").intg());
            campanha.setQuantPedBoni(n.getAttr("quantPedBoni").str());
            campanha.setQuantPedVend(n.getAttr("quantPedVend").str());
            campanha.setPercentualBoni(n.getAttr("percetualBoni").str());
            campanha.setAtivo(n.getAttr("ativo").bool());
            campanha.setTipoCampanha(n.getAttr("tipoCampanha").str());
            campanha.setUnidadeCampanha(n.getAttr("unidadeCampanha").str());
            campanha.setUrl(n.getAttr("url").str());
            campanha.setColetarProd(n.getAttr("coletarProd").str());
            campanha.setDataInicio(n.getAttr("dataInicio").str());
            campanha.setDataFinal(n.getAttr("dataFinal").str());
            campanha.setMinimoVenda(n.getAttr("minimoVenda").str());
            campanha.setTotalBoni(n.getAttr("totalBoni").str());
            campanha.setCodProdBon(n.getAttr("codProdBon").str());
            campanha.setDescricaoProd(n.getAttr("descricaoProd").str());
            campanha.setQuantproxativ(n.getAttr("quantProxAtiv").str());
            campanha.setAutomatico(n.getAttr("isAutomatico").bool());
            campanha.setValorBonificacao(n.getAttr("valorBoni").real());
            campanha.setValorVenda(n.getAttr("valorVenda").real());
            campanha.setDestaque(n.getAttr("destaque").bool());
            StringBuilder listaProdutos = new StringBuilder();

            // Same descricaoItem rule as in loadCampanha: non-BONIFICACAO objects are joined as
            // "code description,".
            if(n.getAttr("objetos").getNestedNodes().size() > 0){
                for(DataNode c : n.getAttr("objetos").getNestedNodes()){
                    if(!c.getAttr("tipo").str().equals("BONIFICACAO")) {
                        listaProdutos.append(c.getAttr("codigoProd").str().concat(" "));
                        listaProdutos.append(c.getAttr("descricao").str().concat(","));
                        campanha.setDescricaoItem(listaProdutos.toString());
                    }
                }
            } else {
                campanha.setDescricaoItem(listaProdutos.toString());
            }

            if(isOrdenar){
                campanha.save(false);
            }

            entities.add(campanha);
        }

        return entities;

    }

    /**
     * Replaces all stored active campaigns with those in dataNode. Every row is deleted first,
     * then each campaign is mapped and saved, and the cart's budget number is updated along the
     * way. If mapping fails after the delete, the table stays empty or partly filled.
     */
    public void mudarLista(DataNode dataNode){
        CampanhaAtivada.deleteAll();
        atualizarCampanhasAtivadas(dataNode, true);
    }

    /** Atualiza as campanhas com a resposta da ativação e o pedido com o servidor (selfcamp 7). */
    public void atualizarPedidoECampanhas(DataNode dataNode) throws Exception {
        // The campaign list and the cart's budget number are updated first, so the persister call
        // that follows sees the new number. The persister is looked up by the name
        // "entityPersister" and cast, so that name must resolve to an ExallaEntityPersister.
        mudarLista(dataNode);
        ((ExallaEntityPersister) SBApplication.getIocContainer().get("entityPersister")).chamarServicoSete();
    }

    /** Consulta um CEP no viacep (host.viacep do perfil); path é "CEP/json". */
    public JSONObject callViaCEP(String path) throws Exception {
        // The path is appended directly to the configured host, so the host property must end with
        // a separator: path "12345678/json" needs a host ending in "/".
        HttpURLConnection conn = (HttpURLConnection) new URL(SBApplication.getCompanyProfile().getProperty("host.viacep").concat(path)).openConnection();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body yields "{}" and so an empty JSONObject. A status of
            // 400 or above makes getInputStream throw before any parsing.
            java.util.Scanner scanner = new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } finally {
            // disconnect runs even when reading or parsing fails.
            conn.disconnect();
        }
    }

    /**
     * Orders of the logged customer with their items. For each order the list gets its
     * Situacao_pedido, then its items, then the order itself.
     */
    private List<SBBean> loadPedidoCadastrado(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception{
        List<SBBean> entities = new ArrayList<>();
        JSONObject jsonReq = new JSONObject();
        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");


        jsonReq.put("chave", cliente.getCodigo());
        jsonReq.put("tag", "pedido_cadastrado");
        jsonReq.put("cpf", cliente.getCpf_cliente());

        JSONArray jsonReq2 = new JSONArray();
        jsonReq2.put(jsonReq);
        DataNode dn = invokeExalla("buscar", jsonReq2.toString());
        // Situation codes are positional: the first order's situation gets "1" and the second gets
        // "2", so two orders with the same description still give two rows.
        int count = 1;

        for(DataNode pedidoCadastrado : dn.getNestedNodes().get(0).getAttr("pedido_cadastrado").getNestedNodes()) {
            Pedido_cadastrado pedido_cadastrado = new Pedido_cadastrado();
            Situacao_pedido situacao_pedido = new Situacao_pedido();
            pedido_cadastrado.setCodigo_pedido(pedidoCadastrado.getAttr("codigo_pedido").str());
            pedido_cadastrado.setDescricao_condicao_pagamento(pedidoCadastrado.getAttr("descricao_condicao_pagamento").str());
            pedido_cadastrado.setData_pedido(pedidoCadastrado.getAttr("data_pedido").str());
            pedido_cadastrado.setValor_faturado(pedidoCadastrado.getAttr("valor_faturado").str());
            pedido_cadastrado.setData_faturamento(pedidoCadastrado.getAttr("data_faturamento").str());
            pedido_cadastrado.setDescricao_tipo_pedido(pedidoCadastrado.getAttr("descricao_tipo_pedido").str());
            pedido_cadastrado.setDescricao_situacao_pedido(pedidoCadastrado.getAttr("descricao_situacao_pedido").str());
            pedido_cadastrado.setTipo_situacao_pedido(pedidoCadastrado.getAttr("tipo_situacao_pedido").intg());
            pedido_cadastrado.setValorFrete(pedidoCadastrado.getAttr("valorFrete").str());
            pedido_cadastrado.setAgendamentoEntrega(pedidoCadastrado.getAttr("agendamentoEntrega").str());

            situacao_pedido.setCodigo(String.valueOf(count));
            situacao_pedido.setDescricao(pedidoCadastrado.getAttr("descricao_situacao_pedido").str());
            entities.add(situacao_pedido);
            count++;

            for(DataNode item_pedido_cadastrado : pedidoCadastrado.getAttr("itens_pedido_cadastrado").getNestedNodes()){
                Item_pedido_cadastrado item_pedido_cadastrado1 = new Item_pedido_cadastrado();
                item_pedido_cadastrado1.setCodigo_produto(item_pedido_cadastrado.getAttr("codigo_produto").str());
                // Links each item to its order through the order's codigo_pedido, not through an
                // item key.
                item_pedido_cadastrado1.setPedido_cadastrado_Codigo(pedidoCadastrado.getAttr("codigo_pedido").str());

                item_pedido_cadastrado1.setDescricao_produto(item_pedido_cadastrado.getAttr("descricao_produto").str());
                item_pedido_cadastrado1.setQuantidade_faturada(item_pedido_cadastrado.getAttr("quantidade_faturada").str());
                item_pedido_cadastrado1.setValor_preco_unitario(item_pedido_cadastrado.getAttr("valor_preco_unitario").str());
                item_pedido_cadastrado1.setValor_preco_total(item_pedido_cadastrado.getAttr("valor_preco_total").str());
                entities.add(item_pedido_cadastrado1);
            }
            entities.add(pedido_cadastrado);
        }

        return entities;
    }

    /**
     * Static order check through selfcamp with tipoRetorno 7 and an empty budget, for the first
     * stored Cliente and the AppContext company. It works without a loader instance or an
     * AuthHandler but needs local Cliente and AppContext rows.
     */
    public static DataNode verificarPedido() throws Exception {

        JSONObject jsonReq = new JSONObject();
        jsonReq.put("tipoRetorno", 7);
        jsonReq.put("orcamento", "");
        jsonReq.put("codigoCli", Cliente.getFirst().getCodigo());
        jsonReq.put("codigoVend", "");
        jsonReq.put("codigoCond", "");
        jsonReq.put("formaPgto", "");
        jsonReq.put("cpf", Cliente.getFirst().getCpf_cliente());
        jsonReq.put("versao", "1.0.0");
        jsonReq.put("empresa_id", AppContext.getFirst().getEmpresa_id());

        return invokeExalla("selfcamp", jsonReq.toString());

    }

    /**
     * Product groups. Anonymous sessions send an empty chave, so this request also runs before
     * login.
     */
    private List<SBBean> loadGrupo(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
        List<SBBean> entities = new ArrayList<>();
        JSONObject jsonReq = new JSONObject();
        if(authHandler.getLoggedUser() == null){
        	jsonReq.put("chave", "");        	
        } else {
	        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
	        jsonReq.put("chave", cliente.getCodigo());
        }

        jsonReq.put("tag", "grupo");
        JSONArray jsonReq2 = new JSONArray();
        jsonReq2.put(jsonReq);

        DataNode dn = invokeExalla("buscar", jsonReq2.toString());

        for(DataNode n : dn.getNestedNodes().get(0).getAttr("grupo").getNestedNodes()) {
            Grupo grupo = new Grupo();

            grupo.setCodigo(n.getAttr("codigo").str());
            grupo.setDescricao(n.getAttr("descricao").str());
            grupo.setImagemUrl(n.getAttr("imagem_grupo").str());
            entities.add(grupo);
        }
        return entities;
    }

    /**
     * Subgroups, requested with an empty codigo_grupo filter. Each subgroup keeps its parent group
     * code from the reply's "grupo" attribute.
     */
    private List<SBBean> loadSubGrupo(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
        List<SBBean> entities = new ArrayList<>();
        JSONObject jsonReq = new JSONObject();

        if(authHandler.getLoggedUser() == null){
        	jsonReq.put("chave", "");        	
        } else {
	        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
	        jsonReq.put("chave", cliente.getCodigo());
        }
        
        jsonReq.put("tag", "subgrupo");
        
		JSONObject filterTerm = new JSONObject();
        filterTerm.put("codigo_grupo", "");
        JSONObject filter = new JSONObject();
        filter.put("subgrupo", filterTerm);
        JSONArray filter2 = new JSONArray();
        filter2.put(filter);
		jsonReq.put("filtro", filter2);
        
		JSONArray jsonReq2 = new JSONArray();
        jsonReq2.put(jsonReq);

        DataNode dn = invokeExalla("buscar", jsonReq2.toString());

        for(DataNode n : dn.getNestedNodes().get(0).getAttr("subgrupo").getNestedNodes()) {
        	SubGrupo subGrupo = new SubGrupo();

        	subGrupo.setCodigo(n.getAttr("codigo").str());
        	subGrupo.setDescricao(n.getAttr("descricao").str());
        	subGrupo.setImagemUrl(n.getAttr("imagem_grupo").str());
        	subGrupo.setGrupo_codigo(n.getAttr("grupo").str());
        	entities.add(subGrupo);
        }
        return entities;
    }

    /**
     * One page of products, filtered by subgroup ("SubGrupo.codigo"), description ("descricao"),
     * the automatic filter ("filtro") and optionally a campaign list ("produtosCampanha"). Missing
     * filters are sent as empty strings. For each product the list gets its price-table rows, then
     * its tiered prices, then the product itself.
     */
    private List<SBBean> loadProduto(Integer limit, Integer skip, Map<String, FilterTerm> filterTerms) throws Exception {
    	Log.d(LOG, "--- LOAD PRODUTO");
    	List<SBBean> entities = new ArrayList<>();
    	JSONObject jsonReq = new JSONObject();
    	JSONObject filterTerm = new JSONObject();    	

    	if(authHandler.getLoggedUser() == null){
        	jsonReq.put("chave", "");        	
        } else {
	        Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");
	        jsonReq.put("chave", cliente.getCodigo());
        }
        jsonReq.put("tag", "produto");
		// skip is the page offset sent to the server. beforeSaveEntities keeps the earlier pages
		// whenever it is above zero.
		jsonReq.put("offset", skip);
		
        filterTerm.put("codigo_subgrupo", filterTerms.get("SubGrupo.codigo") != null ? filterTerms.get("SubGrupo.codigo").getValue() : "");
        filterTerm.put("ean", "");
        filterTerm.put("DESCRICAO_PRODUTO", filterTerms.get("descricao") != null ? filterTerms.get("descricao").getValue() : "");
        filterTerm.put("filtro_automatico", filterTerms.get("filtro") != null ? filterTerms.get("filtro").getValue() : "");
        filterTerm.put("lista_produto", "");
        
        JSONObject filter = new JSONObject();
        filter.put("produto", filterTerm);
        JSONArray filter2 = new JSONArray();
        filter2.put(filter);
        jsonReq.put("filtro", filter2);
        
		DataNode dn;
		JSONArray jsonReq2 = new JSONArray();
        jsonReq2.put(jsonReq);
        if(filterTerms.get("produtosCampanha") != null){
        	// The campaign list is spliced into the serialized text instead of being put into
        	// filterTerm, so it lands unquoted: the empty "lista_produto":"" is replaced with the
        	// raw filter value, which must itself be valid JSON. A value ["A1","B2"] yields
        	// "lista_produto":["A1","B2"], while a bare A1 would give malformed JSON.
        	DataNode result = invokeExalla("buscar", jsonReq2.toString().replace("\"lista_produto\":\"\"", "\"lista_produto\":" + filterTerms.get("produtosCampanha").getValue()));
        	dn = result;
        } else {
        	DataNode result = invokeExalla("buscar", jsonReq2.toString());
        	dn = result;
        }
		
        for(DataNode n : dn.getNestedNodes().get(0).getAttr("produto").getNestedNodes()) {
            Produto produto = new Produto();
            
            produto.setMultiplo_venda(n.getAttr("multiplo_venda").str());
            produto.setDescricao(n.getAttr("descricao").str());
            produto.setCodigo(n.getAttr("codigo").str());
            produto.setAtivador_campanha(n.getAttr("ativador_campanha").str());
            produto.setDesconto_maximo(n.getAttr("desconto_maximo").str());
            produto.setPrevisaoEstoque(n.getAttr("previsao_estoque").str());
            produto.setAgrupamento(n.getAttr("agrupamento").str());
            // quantLimiteProd is read as an integer, and avisame, favorito and encarte as
            // booleans; the other product fields are strings.
            produto.setQuantidade_limite(n.getAttr("quantLimiteProd").intg());
            produto.setEstoque(n.getAttr("estoque").str());
            Log.d(LOG, "--- tag avisame " + n.getAttr("avisame"));
            Log.d(LOG, "--- tag avisame bool " + n.getAttr("avisame").bool());
            produto.setAvisame(n.getAttr("avisame").bool());
            produto.setDescricao_uni(n.getAttr("descricaoUni").str());
            produto.setMarca(n.getAttr("marca").str());
            produto.setFavorito(n.getAttr("favorito").bool());
            produto.setEncarte(n.getAttr("encarte").bool());
            
            // Each price-table row is tied to the product through the product's code and is placed
            // in the list before the product.
            for(DataNode c : n.getAttr("tabeladepreco").getNestedNodes()){
                TabelaPreco tabelaPreco = new TabelaPreco();
                tabelaPreco.setValor_tabela_preco(c.getAttr("valor_tabela_preco").real());
                tabelaPreco.setCodigo(c.getAttr("codigo_tabela_preco").str());
                tabelaPreco.setProduto_codigo(produto.getCodigo());
                entities.add(tabelaPreco);
            }
            
            StringBuilder galeria_medium = new StringBuilder();
            
            for(DataNode c : n.getAttr("galeria_produto_medium").getNestedNodes()) {
            	// Each medium image URL is followed by a comma, so "a.jpg" and "b.jpg" build
            	// "a.jpg,b.jpg,".
            	galeria_medium.append(c.getValue().concat(","));

            }

            // drops the trailing comma; an empty gallery stays empty
            produto.setGaleria_url_medio(galeria_medium.length() > 0 ? galeria_medium.toString().substring(0, galeria_medium.length() - 1) : "");
            produto.setQuantidade_ocorrencia_produto(n.getAttr("quantidade_ocorrencia_produto").str());
            produto.setUnidade(n.getAttr("unidade").str());
            produto.setUrlImagem(n.getAttr("galeria_produto").str());
            produto.setCodigo_barras(n.getAttr("codigobarra").str());
            // The raw preco_escalonado value is kept on the product and is also expanded into
            // PrecoEscalonado rows below.
            produto.setPreco_escalonado(n.getAttr("preco_escalonado").str());
          
            // Each tier keeps the produto_id and table code sent in its own node, not
            // produto.getCodigo(), and is read with getOutgoingNodes rather than getNestedNodes.
            for(DataNode c : n.getAttr("preco_escalonado").getOutgoingNodes()) {
            	PrecoEscalonado precoEscalonado = new PrecoEscalonado();
            	
            	precoEscalonado.setCodigo_tabela_preco(c.getAttr("codigo_tabela_preco").str());
            	precoEscalonado.setProduto_id(c.getAttr("produto_id").str());
            	precoEscalonado.setQuantidade_faixa_inicial(c.getAttr("quantidade_faixa_inicial").str());
            	precoEscalonado.setQuantidade_faixa_final(c.getAttr("quantidade_faixa_final").str());
            	precoEscalonado.setPercentual_desconto(c.getAttr("percentual_desconto").str());
            	entities.add(precoEscalonado);
            }
           
            entities.add(produto);
        }
        return entities;
    }

	public void setAuthHandler(AuthHandler authHandler) {
		this.authHandler = authHandler;		
	}

	/**
	 * Posts inStr as JSON to the configured base URL plus op and parses the reply into a DataNode.
	 * It is static, so the loaders, verificarPedido and outside callers all share it. The base is
	 * joined without a separator, so a base ending in "/" with op "buscar" gives base + "buscar".
	 * HTTPS connections trust only the embedded certificate.
	 */
	@SuppressLint({ "SSLCertificateSocketFactoryGetInsecure",  "AllowAllHostnameVerifier" })
	public static DataNode invokeExalla(String op, String inStr) throws Exception {
		URL url = new URL(SBApplication.getCompanyProfile().getProperty("exalla.url").concat(op));
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	
	    // trust store holding only the pinned server certificate
	    CertificateFactory cf = CertificateFactory.getInstance("X.509");
	    
	    // The PEM text below is parsed into the single trust anchor. Changing the server
	    // certificate means replacing this block.
	    InputStream certificate = new ByteArrayInputStream(("-----BEGIN CERTIFICATE-----\n"
	    		+ "MIIE4jCCA8qgAwIBAgIMOPjWFJ8Vgv0Z+RQlMA0GCSqGSIb3DQEBCwUAMEwxCzAJ\n"
				+ "BgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMSIwIAYDVQQDExlB\n"
				+ "bHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcyMB4XDTE2MDgyMjEzMTAyMVoXDTE5MDgy\n"
				+ "MzEzMTAyMVowPjEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMRkw\n"
				+ "FwYDVQQDDBAqLmd1YXJhbnkuY29tLmJyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n"
				+ "MIIBCgKCAQEAuGoJm1XOUYzSB9OJUsDBOiRu3UR+GT99Q5J4hPbqsCPZaJDYwvbq\n"
				+ "fYYsUY+8u7gnSgYqbpnqlB1cHKoLT5j5vh7NxxkM9qAW5GmU174yN4n0NgcEhftM\n"
				+ "gD4fxSLFysIdcCBHhwKMPQJP/FQQzRoqBR5pxkKUazqC+rFcNiQ52CIw1DP+pzwd\n"
				+ "Qk6MDc5vL125vduoU0NMRIvnTwKNScO1g/6CRDRGOV9ReNViDg3uvCK59B6DV1Bz\n"
				+ "tcMBDIpBJ3lp+AZdMO0kDK5tF0pmlJrvjKLBm9dlqmzNdT196BRJCScV5/PFq9mN\n"
				+ "aAoWCMgcXFxOu8JgQQXSXH5G6ET+WsErbQIDAQABo4IB0DCCAcwwDgYDVR0PAQH/\n"
				+ "BAQDAgWgMIGJBggrBgEFBQcBAQR9MHswQgYIKwYBBQUHMAKGNmh0dHA6Ly9zZWN1\n"
				+ "cmUyLmFscGhhc3NsLmNvbS9jYWNlcnQvZ3NhbHBoYXNoYTJnMnIxLmNydDA1Bggr\n"
				+ "BgEFBQcwAYYpaHR0cDovL29jc3AyLmdsb2JhbHNpZ24uY29tL2dzYWxwaGFzaGEy\n"
				+ "ZzIwVwYDVR0gBFAwTjBCBgorBgEEAaAyAQoKMDQwMgYIKwYBBQUHAgEWJmh0dHBz\n"
				+ "Oi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMAgGBmeBDAECATAJBgNV\n"
				+ "HRMEAjAAMD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly9jcmwyLmFscGhhc3NsLmNv\n"
				+ "bS9ncy9nc2FscGhhc2hhMmcyLmNybDArBgNVHREEJDAighAqLmd1YXJhbnkuY29t\n"
				+ "LmJygg5ndWFyYW55LmNvbS5icjAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUH\n"
				+ "AwIwHQYDVR0OBBYEFO9B2k/8MAlpuLz4zwHjUgMhngRyMB8GA1UdIwQYMBaAFPXN\n"
				+ "1TwIUPlqTzq3l9pWg+Zp0mj3MA0GCSqGSIb3DQEBCwUAA4IBAQCxz44HQTHBc715\n"
				+ "fP5PCcMX9WDWiZpRb1KQiXFvL+Hzs+C5daUdBoAGhG0R3M9D0ysruM7/9m0oPGPZ\n"
				+ "kny2ndrEABJ1p0AsNXyI/jqnv6Poyoi6aLWqt6c3lW9GvFywFap7A+B0XgoYGp5w\n"
				+ "swyoQnCewfDJYGmhziR4Nq7mBijILrktOOARQA25Zr+E7pFBle5GaYMwTrcz8ooH\n"
				+ "U7Hy0L9Mqv/mwRobjaIFYjq+B/IShgy93Ix+XXf73qpZWZw++RPWgLqW4Ni2XEUv\n"
				+ "a+FzI5ok37A4nsXs8amhaAJ2tomPTlLNmaEKTxwwpb8ql/Mvj7dfaNjo4PzEMswp\n"
				+ "TXanlnsF\n"
				+ "-----END CERTIFICATE-----").getBytes());
	    
		Certificate ca;
		try {
			ca = cf.generateCertificate(certificate);
			// Prints the parsed certificate's subject to standard output on every call.
			System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
	    } finally {
	        // The stream is closed even if certificate parsing throws.
	        certificate.close();
	    }
	
	    String keyStoreType = KeyStore.getDefaultType();
	    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	    // Loading with null input creates an empty store, so after the next line it holds only
	    // this one certificate under the alias "ca".
	    keyStore.load(null, null);
	    keyStore.setCertificateEntry("ca", ca);
	
	    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	    // These trust managers accept only chains that lead to the single certificate in keyStore,
	    // not the platform's default authorities.
	    tmf.init(keyStore);
	
	    // Create an SSLContext that uses our TrustManager
	    SSLContext context = SSLContext.getInstance("TLS");
	    // A null key manager means no client certificate is presented; the null random source
	    // selects the default.
	    context.init(null, tmf.getTrustManagers(), null);
	
	    // Tell the URLConnection to use a SocketFactory from our SSLContext
	    if(conn instanceof HttpsURLConnection) {
	    	((HttpsURLConnection)conn).setSSLSocketFactory(context.getSocketFactory());
	    }
	    
		// Both the read and connect timeouts are 20 seconds; a slower server makes the call throw
		// a SocketTimeoutException.
		conn.setReadTimeout(20000);
	    conn.setConnectTimeout(20000);
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    // Redirects are not followed, so a 3xx reply is not chased to another host and its body
	    // goes to the parser as it is.
	    conn.setInstanceFollowRedirects(false);
	    conn.setRequestMethod("POST");
	    conn.setRequestProperty("charset", "utf-8");
	    conn.setRequestProperty("Content-Type","application/json");
	    conn.setRequestProperty("Accept","application/json");
	    // Every request carries the Basic credentials built by getB64Auth.
	    conn.setRequestProperty("Authorization", getB64Auth("<USERNAME>","<PASSWORD>"));
	    conn.setUseCaches(false);
	
	    DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());
	    // writeBytes writes only the low byte of each char, so the body goes out as one byte per
	    // character.
	    wr.writeBytes(inStr);
		wr.flush();
		wr.close();
	    
	    JsonDataNodeParser parser = new JsonDataNodeParser();
	    // getInputStream throws on a status of 400 or above, so a failing call reaches the loaders
	    // as an exception.
	    DataNode dnode = parser.toDNode(conn.getInputStream());
	    conn.disconnect();
	    return dnode;
	}
	
	/**
	 * Builds the "Basic" Authorization value from login:pass. URL_SAFE uses '-' and '_' in place
	 * of '+' and '/', and NO_WRAP keeps the value on one line; "a:b" gives "Basic YTpi".
	 */
	private static String getB64Auth(String login, String pass) { 
		return "Basic " + Base64.encodeToString((login + ":" + pass).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
		this.carrinhoCompras = carrinhoCompras;
	}

	/**
	 * Builds Glide headers carrying Basic auth from the getImgMctSrvUser and getImgMctSrvPass
	 * values in AppContext, read fresh on each call. Unlike getB64Auth, this uses the standard
	 * Base64 alphabet without URL_SAFE.
	 */
	public LazyHeaders autenticarFtp() {
		AppContext appCtx = AppContext.getFirst();
		LazyHeaders headers = new LazyHeaders.Builder().addHeader("Authorization", "Basic " + Base64.encodeToString((appCtx.getImgMctSrvUser() + ":" + appCtx.getImgMctSrvPass()).getBytes(), Base64.NO_WRAP)).build();
		return headers;
	}
}
