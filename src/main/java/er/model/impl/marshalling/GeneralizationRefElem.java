package er.model.impl.marshalling;

import er.model.Generalization;

/**
 * Refers from a specialization edge in the view to its generalization in the model.
 */
class GeneralizationRefElem extends ObjectRefElem<Generalization> {
	public GeneralizationRefElem(){
		super("generalizationRef");
	}

	/**
	 * Only a reference is written here; the generalization itself is written in the model part.
	 */
	public GeneralizationRefElem marshal(Generalization generalization, IDMap map) {
		super.marshal(generalization, map);

		return this;
	}
}
