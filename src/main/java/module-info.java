/**
 * Declares the module, the JDK and PDF libraries it requires, with java.desktop passed on to any
 * module reading this one, and the core packages it exports.
 */
module hu.evlelix.Base {
	requires java.management;
	requires java.base;
	requires java.datatransfer;
	requires transitive java.desktop;
	requires org.apache.pdfbox;
	requires de.rototor.pdfbox.graphics2d;

	exports evlelix.core.image;
	exports evlelix.core.platform.base;
	exports evlelix.core.platform;
	exports evlelix.core.svg;
	exports evlelix.core.widget;
	exports evlelix.core.widget.skin;
	exports evlelix.core.geometry;
	exports evlelix.core.physics;
	exports evlelix.core.text;
	exports evlelix.core.util;
	exports evlelix.core.print;
}
