-- Rows the app reads with getFirst() from its first start
INSERT INTO AppContext (uid, controleTela, controleTelaOportunidade, Distribuidor_isLogged, Empresa_id, firebaseTokenFoiRegistrado, imgMctSrvPass, imgMctSrvUser, tutorial_pedido) VALUES ('1', 0, 0, 0, 1, 0, 'exalla', 'exalla', 1);
