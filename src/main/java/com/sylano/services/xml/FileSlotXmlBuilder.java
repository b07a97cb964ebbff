/*
 * Builds one XML string reporting a file slot's current data: an SCXML root wrapping Vehicle, then
 * FileSlot, then a self-closing FileSlotData element whose CSUM and SWL attributes carry the slot
 * data's checksum and code.
 */
package com.sylano.services.xml;

public final class FileSlotXmlBuilder {

	Integer slotCount = Integer.valueOf(0);

	Integer slotIndex = Integer.valueOf(0);

	FileSlot fileSlot = null;

	int vehicleNumber = 0;

	public FileSlotXmlBuilder(FileSlot fileSlot, int vehicleNumber) {
		this.fileSlot = fileSlot;
		this.vehicleNumber = vehicleNumber;
	}

	public final String buildXml() {
		String xml = "";

		xml += "<SCXML Version=\"1.00\" OEM=\"HARLEY\" Type=\"FileSlotCurrent\">";
		// Example: vehicle 3 and slot 1 give <Vehicle Number="3"><FileSlot Number="1">.
		xml += "<Vehicle Number=\"" + Integer.toString(this.vehicleNumber) + "\">";
		xml += "<FileSlot Number=\"" + this.fileSlot.number.toString() + "\">";
		xml += "<FileSlotData CSUM=\"" + this.fileSlot.data.checksum + "\" SWL=\"" + this.fileSlot.data.code + "\"/>";
		xml += "</FileSlot>";
		xml += "</Vehicle>";
		xml += "</SCXML>";

		return xml;
	}
}
