/*
 * Receives the avatar upload result: code is one of the GameConfigs upload codes, and url is the
 * new avatar address on success and null otherwise.
 */
package com.obrivel.game.utils;

/**
 * 头像上传结果回调
 */
public interface UploadReturnListener
{
	public void result(int code, String url);
}
