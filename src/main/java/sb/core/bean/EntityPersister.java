package sb.core.bean;

/**
 * Classe usada para salvar/deletar beans.
 */
public interface EntityPersister {

    /**
     * Insere um bean no banco de dados usado pela implementação do persister.
     */
    public void insert(SBBean bean);

    /**
     * Atualiza os dados de um bean existente no banco de dados.
     */
    public void update(SBBean bean);

    /**
     * remove os dados deum bean do banco de dados.
     */
    public void remove(SBBean bean);


}
