/*
 * Holds the name string of a custom permission for receiving notifications.
 */
package com.aldazo.trackme.lite;

/**
 * Declaração de permissões personalizadas
 */
public final class Manifest
{
	public static final class permission
	{
		public static final String TM_RECEBER_NOTIFICACOES =
				"com.aldazo.trackme.lite.TM_RECEBER_NOTIFICACOES";
	}
}
