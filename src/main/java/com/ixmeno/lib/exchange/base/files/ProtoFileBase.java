package com.ixmeno.lib.exchange.base.files;

/**
 * Базовый класс файла для загрузки на сервер
 */
public abstract class ProtoFileBase {
	
	/**
	 * ключ (идентификатор) файла
	 */
	public abstract String getKey();
}
