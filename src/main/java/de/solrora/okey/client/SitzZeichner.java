/*
 * Renders the seat entity as nothing: the draw method is empty and the visibility check returns
 * false for every seat, so drawing is skipped.
 */
package de.solrora.okey.client;

import de.solrora.okey.block.SitzWesen;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/// Zeichner fuer den unsichtbaren Sitz: er zeichnet nichts.
public class SitzZeichner extends class_897<SitzWesen> {

	public SitzZeichner(class_5617.class_5618 umstand) {
		super(umstand);
	}

	@Override
	public void method_3936(SitzWesen wesen, float drehung, float teilTick, class_4587 stapel,
			class_4597 puffer, int licht) {
		// Nichts, der Sitz ist unsichtbar.
	}

	@Override
	public boolean method_3933(SitzWesen wesen, class_4604 sicht,
			double x, double y, double z) {
		return false;
	}

	@Override
	public class_2960 method_3931(SitzWesen wesen) {
		// A fixed texture identifier is returned; the empty draw method never uses it.
		return class_2960.method_60656("textures/misc/white.png");
	}
}
