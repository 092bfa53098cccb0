/*
 * Backs the cart's transaction and logging calls with one SQLiteDatabase, passing each call
 * straight through; log writes at debug level under CarrinhoCompras' simple name. Calls must
 * follow SQLite's order: beginTransaction, setTransactionSuccessful after the work succeeds, then
 * endTransaction, which commits only if marked successful.
 */
package sb.exalla.business.pedido.support;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import sb.exalla.business.pedido.CarrinhoCompras;
import sb.exalla.business.pedido.CarrinhoComprasStaff;

/**
 * Transações do carrinho sobre o banco de dados da aplicação.
 */
public class CarrinhoComprasStaffImpl implements CarrinhoComprasStaff {

    private SQLiteDatabase database;

    public CarrinhoComprasStaffImpl(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public void log(String message) {
        Log.d(CarrinhoCompras.class.getSimpleName(), message);
    }
}
