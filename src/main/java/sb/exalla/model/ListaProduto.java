/*
 * Holds one ListaProduto record (uid, numeric id, descricao) and persists it through a DAO
 * registered with SBApplication, keyed by id. Registration runs after app configuration and fills
 * the shared static dao. All queries and instance operations delegate to that dao. fromCursor and
 * getPropertiesValues convert between a database row and a field map in the registered field
 * order.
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

public class ListaProduto implements Serializable, SBBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the configuration callback has run; a failed registration is only printed and
	 * leaves it null, so later persistence calls dereference null.
	 */
	protected static SBBeanDAO<ListaProduto> dao;

	static {
		SBApplication.runAfterConfiguration(new Runnable() {
			@Override
			public void run() {
				try {
					// fromCursor depends on this order: uid at column 0, id at 1, descricao at 2.
					String[] fields = { "uid", "id", "descricao" };
					String[] keys = { "id" };
					dao = SBApplication.registerEntity("ListaProduto", ListaProduto.class, fields, keys);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String _uid;
	private Integer _id;
	private String _descricao;

	public void setUID(String uid) {
		_uid = uid;
	}

	public String getUID() {
		return _uid;
	}

	public Integer getId() {
		return _id;
	}

	public void setId(Integer value) {
		_id = value;
	}

	public String getDescricao() {
		return _descricao;
	}

	public void setDescricao(String value) {
		_descricao = value;
	}

	public static List<ListaProduto> list() {
		return dao.list();
	}

	public static ListaProduto get(String where, Object... args) {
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
	 * The cascade argument is not used; this behaves like save().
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
		return ListaProduto.class;
	}

	@Override
	public String getEntityName() {
		return "ListaProduto";
	}

	@Override
	public void fromCursor(Cursor cursor) {
		_uid = cursor.getString(0);
		// getInt yields a primitive int, which is boxed into _id; the map stores it as an Integer
		// under "id".
		_id = cursor.getInt(1);
		_descricao = cursor.getString(2);
	}

	@Override
	public Map<String, Object> getPropertiesValues() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", _uid);
		map.put("id", _id);
		map.put("descricao", _descricao);
		return map;
	}
}
