/*
 * Persistable delivery-address bean of thirteen fields, stored through an SBBeanDAO registered
 * under "EnderecoEntrega" with codigo as key. The static block only schedules registration through
 * runAfterConfiguration, so dao stays null and every data method throws NullPointerException until
 * that configuration has run. The fields array and fromCursor's column indexes 0 to 12 follow one
 * order, and getPropertiesValues uses the same names; a new field must be added to all three.
 */
package sb.exalla.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.core.bean.SBBean;
import sb.core.bean.SBBeanDAO;
import sb.core.foundation.SBApplication;

public class EnderecoEntrega implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by the configuration callback; null before it runs or if registration threw.
	 */
	protected static SBBeanDAO<EnderecoEntrega> dao;

	static {
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// fromCursor reads columns by this order: uid is 0, entrega 11 and msgEntrega
					// 12.
					String[] fields = { "uid", "codigo", "apelido", "cep", "logradouro", "numero", "complemento", "bairro", "cidade", "estado", "pontoReferencia", "entrega", "msgEntrega" };
					String[] keys = { "codigo" };
					dao = SBApplication.registerEntity("EnderecoEntrega", EnderecoEntrega.class, fields, keys);
				} catch (Exception e) {
					// A failed registration is only printed, and dao then stays null.
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	private Integer _codigo;
	private String _apelido;
	private String _cep;
	private String _logradouro;
	private String _numero;
	private String _complemento;
	private String _bairro;
	private String _cidade;
	private String _estado;
	private String _pontoReferencia;
	/**
	 * Defaults to false rather than null, and fromCursor always sets a non-null value.
	 */
	private Boolean _entrega = false;
	private String _msgEntrega;

	public void setUID(String uid) {
		_uid = uid;
	}

	public String getUID() {
		return _uid;
	}

	public Integer getCodigo() {
		return _codigo;
	}

	public void setCodigo(Integer value) {
		_codigo = value;
	}

	public String getApelido() {
		return _apelido;
	}

	public void setApelido(String value) {
		_apelido = value;
	}

	public String getCep() {
		return _cep;
	}

	public void setCep(String value) {
		_cep = value;
	}

	public String getLogradouro() {
		return _logradouro;
	}

	public void setLogradouro(String value) {
		_logradouro = value;
	}

	public String getNumero() {
		return _numero;
	}

	public void setNumero(String value) {
		_numero = value;
	}

	public String getComplemento() {
		return _complemento;
	}

	public void setComplemento(String value) {
		_complemento = value;
	}

	public String getBairro() {
		return _bairro;
	}

	public void setBairro(String value) {
		_bairro = value;
	}

	public String getCidade() {
		return _cidade;
	}

	public void setCidade(String value) {
		_cidade = value;
	}

	public String getEstado() {
		return _estado;
	}

	public void setEstado(String value) {
		_estado = value;
	}

	public String getPontoReferencia() {
		return _pontoReferencia;
	}

	public void setPontoReferencia(String value) {
		_pontoReferencia = value;
	}

	public Boolean getEntrega() {
		return _entrega;
	}

	public void setEntrega(Boolean value) {
		_entrega = value;
	}

	public String getMsgEntrega() {
		return _msgEntrega;
	}

	public void setMsgEntrega(String value) {
		_msgEntrega = value;
	}

	/**
	 * These static shortcuts all go through dao, so they too need the configuration step to have
	 * run.
	 */
	public static List<EnderecoEntrega> list() {
		return dao.list();
	}

	public static EnderecoEntrega getFirst() {
		return dao.getFirst();
	}

	public static EnderecoEntrega get(String where, Object... args) {
		return dao.get(where, args);
	}

	public static void deleteAll() {
		dao.deleteAll();
	}

	public void save() {
		dao.save(this);
	}

	public void delete() {
		dao.delete(this);
	}

	/**
	 * The cascade flag is not used; this behaves like save().
	 */
	@Override
	public void save(boolean cascade) {
		dao.save(this);
	}

	@Override
	public void delete(boolean cascade) {
		dao.delete(this);
	}

	@Override
	public void load() {
		dao.load(this);
	}

	@Override
	public void refresh() {
		dao.refresh(this);
	}

	@Override
	public Class<? extends SBBean> getEntityClass() {
		return EnderecoEntrega.class;
	}

	/**
	 * Same name that the static block passes to registerEntity.
	 */
	@Override
	public String getEntityName() {
		return "EnderecoEntrega";
	}

	@Override
	public void fromCursor(Cursor cursor) {
		_uid = cursor.getString(0);
		_codigo = cursor.getInt(1);
		_apelido = cursor.getString(2);
		_cep = cursor.getString(3);
		_logradouro = cursor.getString(4);
		_numero = cursor.getString(5);
		_complemento = cursor.getString(6);
		_bairro = cursor.getString(7);
		_cidade = cursor.getString(8);
		_estado = cursor.getString(9);
		_pontoReferencia = cursor.getString(10);
		// Stored as an integer: only 1 reads as true, and any other value, 0 included, reads as
		// false.
		_entrega = cursor.getInt(11) == 1;
		_msgEntrega = cursor.getString(12);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		// Keys repeat the field names registered in the static block; entrega goes in as a
		// Boolean.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("codigo", _codigo);
		map.put("apelido", _apelido);
		map.put("cep", _cep);
		map.put("logradouro", _logradouro);
		map.put("numero", _numero);
		map.put("complemento", _complemento);
		map.put("bairro", _bairro);
		map.put("cidade", _cidade);
		map.put("estado", _estado);
		map.put("pontoReferencia", _pontoReferencia);
		map.put("entrega", _entrega);
		map.put("msgEntrega", _msgEntrega);
		return map;
	}
}
