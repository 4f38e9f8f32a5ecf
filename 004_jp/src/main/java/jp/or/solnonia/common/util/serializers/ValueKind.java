package jp.or.solnonia.common.util.serializers;

/**
 * Tick unit of the timeline drawn by XlsxTreeExporter (VALUE_TWO: months, VALUE_THREE: weeks).
 */

public
enum ValueKind {
	VALUE_ONE,

	VALUE_TWO,

	VALUE_THREE;

}
