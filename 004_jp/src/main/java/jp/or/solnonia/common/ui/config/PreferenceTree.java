package jp.or.solnonia.common.ui.config;

/**
 * ユーザ設定の階層データを扱うシェルです。
 */
public final class PreferenceTree extends jp.or.solnonia.common.system.shell.basic.Shell {

}
