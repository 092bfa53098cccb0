/*
 * Holds one Loja record (name, street address, number, city, state, phone and WhatsApp number) and
 * persists it through a DAO registered with SBApplication under the key nome. The static block
 * waits for app configuration before registering, then keeps the DAO in the static dao that every
 * query and instance operation shares. fromCursor fills the fields from a row by column index.
 * getPropertiesValues returns them as a map under the same names used at registration.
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

public class Loja implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until registration has run; if registerEntity throws, the exception is only
	 * printed, and every later persistence call dereferences null.
	 */
	protected static SBBeanDAO<Loja> dao;

	static {
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// The positions here are the cursor indexes used in fromCursor, from uid at 0
					// to whatsapp at 7. Adding a field means adding it here, in fromCursor and in
					// getPropertiesValues.
					String[] fields = { "uid", "nome", "endereco", "numero", "cidade", "estado", "telefone", "whatsapp" };
					// nome is the only key field, so the DAO identifies stores by name.
					String[] keys = { "nome" };
					dao = SBApplication.registerEntity("Loja", Loja.class, fields, keys);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	private String _nome;
	private String _endereco;
	private String _numero;
	private String _cidade;
	private String _estado;
	private String _telefone;
	private String _whatsapp;

	public void setUID(String uid) {
		_uid = uid;
	}

	public String getUID() {
		return _uid;
	}

	public String getNome() {
		return _nome;
	}

	public void setNome(String value) {
		_nome = value;
	}

	public String getEndereco() {
		return _endereco;
	}

	public void setEndereco(String value) {
		_endereco = value;
	}

	public String getNumero() {
		return _numero;
	}

	public void setNumero(String value) {
		_numero = value;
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

	public String getTelefone() {
		return _telefone;
	}

	public void setTelefone(String value) {
		_telefone = value;
	}

	public String getWhatsapp() {
		return _whatsapp;
	}

	public void setWhatsapp(String value) {
		_whatsapp = value;
	}

	public static List<Loja> list() {
		return dao.list();
	}

	public static Loja get(String where, Object... args) {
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
	 * cascade is not passed on; this saves exactly like save().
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
		return Loja.class;
	}

	@Override
	public String getEntityName() {
		return "Loja";
	}

	@Override
	public void fromCursor(Cursor cursor) {
		_uid = cursor.getString(0);
		_nome = cursor.getString(1);
		_endereco = cursor.getString(2);
		_numero = cursor.getString(3);
		_cidade = cursor.getString(4);
		_estado = cursor.getString(5);
		_telefone = cursor.getString(6);
		_whatsapp = cursor.getString(7);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("nome", _nome);
		map.put("endereco", _endereco);
		map.put("numero", _numero);
		map.put("cidade", _cidade);
		map.put("estado", _estado);
		map.put("telefone", _telefone);
		map.put("whatsapp", _whatsapp);
		return map;
	}
}
