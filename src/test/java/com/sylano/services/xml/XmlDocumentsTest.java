/*
 * Parses the dongle's XML documents through each document's parser or reader and checks the
 * resulting models field by field. The documents come from app assets, a test-classpath resource
 * or inline strings. asset and resource both read their source into a string through StreamUtils,
 * and that string goes to the parser's constructor. Several models are written to a Parcel and
 * rebuilt through their CREATOR; viaParcel does this for options. The last test feeds bad input:
 * one parse throws, bad numbers fall back to -1, and a truncated document keeps what came before
 * the break.
 */
package com.sylano.services.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.sylano.pids.StreamUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dongle's XML documents (the demo assets the service answers with in demo mode) parse into
 * their models through the app's parsers and the host's SAX parser.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlDocumentsTest {

	private static String asset(String name) throws IOException {
		return StreamUtils.readStreamToString(RuntimeEnvironment.getApplication().getAssets().open(name));
	}

	private static String resource(String name) {
		// Reads from the test classpath rather than the app's assets; the leading slash makes the
		// name a path from the classpath root.
		return StreamUtils.readStreamToString(XmlDocumentsTest.class.getResourceAsStream(name));
	}

	@Test
	public void deviceStatusCarriesVehiclesAndRecoveryCodes() throws IOException {
		SCDeviceStatus status = new DeviceStatusParser(asset("harley_status.xml")).parseDeviceStatus();
		assertEquals("Harley", status.getOem());
		assertEquals("HARLEY", status.getVehicleType());
		// The status asset lists one vehicle, whose toString ends with the calibrations of two
		// ECUs.
		assertEquals(1, status.getItems().size());
		assertEquals("1HD1KEM17CB612345", status.getItems().get(0).getVin());
		assertEquals(1, status.getItems().get(0).getEnumValue());
		// the ECUs of the engine and of the transmission
		assertTrue(status.getItems().get(0).toString().endsWith("Calibration: 32535-12\n Type: TSM Calibration: 68000-12"));

		// A device waiting for recovery reports 0x80-0x8F per vehicle; a bad Enum reads as 0.
		status = new DeviceStatusParser("<SCXML Version=\"1.00\" OEM=\"Harley\" Type=\"Status\">"
				+ "<Vehicle Number=\"1\"><Status Text=\"Recovery\" Enum=\"129\"/><Vin Text=\"VIN1\"/></Vehicle>"
				+ "<Vehicle Number=\"2\"><Status Text=\"?\" Enum=\"x\"/><Vin Text=\"VIN2\"/></Vehicle></SCXML>")
				.parseDeviceStatus();
		// Enum 129 is 0x81, inside the recovery range.
		assertEquals(0x81, status.getItems().get(0).getEnumValue());
		assertEquals("VIN1", status.getItems().get(0).getVin());
		// The second vehicle's non-numeric Enum gives 0 rather than an exception.
		assertEquals(0, status.getItems().get(1).getEnumValue());
	}

	@Test
	public void deviceInfoCarriesCreditsAndDatabases() throws IOException {
		SCDeviceInfo info = new DeviceInfoParser(asset("harley_device_info.xml")).parseDeviceInfo();
		assertEquals("Harley", info.getOem());
		assertEquals("1.00", info.getVersion());
		assertEquals("2001", info.getSecondaryId());
		assertEquals("MVI000123", info.getSerial());
		assertEquals("2.1.4", info.getFirmwareVersion());
		// MarkPN 3E8
		assertTrue(info.toString().startsWith("Part Number: 1000\n"));
		// The asset's licenses give no credits but one license.
		assertEquals(0, info.getLicenses().getCredits());
		assertEquals(1, info.getLicenses().getLicenseCount());
		assertEquals(2, info.getDatabases().size());
		assertEquals(VehicleKind.DTC, ((SCDatabase) info.getDatabases().get(0)).getType());
		assertEquals("Harley Gas Rev.: 7", info.getDatabases().get(2).toString());
	}

	@Test
	public void vehicleInfoCarriesEngineEcus() throws IOException {
		// parseVehicleInfo builds the model from the whole asset string in one call.
		SCVehicleInfo info = new VehicleInfoParser(asset("harley_info.xml")).parseVehicleInfo();
		assertEquals("Harley", info.getOem());
		assertEquals("1HD1KEM17CB612345", info.getVin());
		List<SCEcu> ecus = info.getEngine().getEcus();
		assertEquals(2, ecus.size());
		assertEquals("Calibration", ecus.get(0).getType());
		assertEquals("32535-12", ecus.get(0).getCalibration());
		// The second engine ECU's calibration text is the literal FALSE.
		assertEquals("FALSE", ecus.get(1).getCalibration());
		assertTrue(info.getTransmission().toString().contains("68000-12"));
	}

	@Test
	public void dtcsAreGroupedByEcuAndCrossAParcel() throws IOException {
		SCDTCInfo info = (SCDTCInfo) new DtcInfoParser(asset("harley_dtc.xml")).parse();
		assertEquals("Harley", info.getOem());
		// Three ECU keys, ECM, BCM and ABS, each map to a list of that ECU's DTCs.
		assertEquals(3, info.getDtcsByEcu().size());
		List<SCDTC> ecm = info.getDtcsByEcu().get("ECM");
		assertEquals("P0131", ecm.get(0).getCode());
		assertEquals("Current", ecm.get(0).getType());
		assertEquals("Harley", ecm.get(0).getSystemName());
		assertEquals("P0562", ecm.get(1).getCode());
		assertEquals("B1121", info.getDtcsByEcu().get("BCM").get(0).getCode());
		assertEquals("C1014", info.getDtcsByEcu().get("ABS").get(0).getCode());
		// Message and description are set after parsing so the round trip below can be checked to
		// carry them as well.
		ecm.get(0).setMessage("Front O2 sensor low");
		ecm.get(0).setDescription("Voltage below range");

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinds to the start so CREATOR reads the bytes writeToParcel just wrote.
		parcel.setDataPosition(0);
		SCDTCInfo copy = (SCDTCInfo) SCDTCInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(info.getOem(), copy.getOem());
		assertEquals(info.getVersion(), copy.getVersion());
		// Copying into TreeMaps sorts the keys, so the strings match whatever the iteration order
		// of each map.
		assertEquals(new TreeMap<String, List<SCDTC>>(info.getDtcsByEcu()).toString(),
				new TreeMap<String, List<SCDTC>>(copy.getDtcsByEcu()).toString());
		assertEquals("Front O2 sensor low", copy.getDtcsByEcu().get("ECM").get(0).getMessage());
	}

	@Test
	public void daqOptionsCarryLimitsAndValues() throws IOException {
		ArrayList<SCOption> options = new DaqOptionsParser(asset("dodgedaq.xml")).parseDaqOptions().options;
		assertEquals(4, options.size());

		SCOption rev = options.get(0);
		// The first option is a MIN_MAX control: current 6000, step 50, and a HARD limit of 4000
		// to 7000 held as strings.
		assertEquals(OptionControlType.MIN_MAX, rev.getType());
		assertEquals("Engine damage may occur above 6500 RPM", rev.getLabel());
		assertEquals("Engine Rev Limiter", rev.getTitle());
		assertEquals(1, rev.getSortOrder());
		assertEquals(6000f, rev.getData().getCurrent(), 0f);
		assertEquals(50f, rev.getData().getIncrement(), 0f);
		SCLimit limit = (SCLimit) rev.getLimits().get(0);
		assertEquals(LimitType.HARD, limit.getType());
		assertEquals("4000", limit.getMinimum());
		assertEquals("7000", limit.getMaximum());

		assertEquals(OptionControlType.MIN_MAX_SELECT, options.get(1).getType());
		assertEquals(2, options.get(1).getValues().size());

		SCOption tire = options.get(2);
		assertEquals(OptionControlType.SELECT, tire.getType());
		assertEquals("33 in", tire.getSelectedValue().getName());
		assertEquals("Recalibrate the speedometer", tire.getSelectedValue().getWarning());
		// The tire option's third value has no warning and reads as an empty string, not null.
		assertEquals("", ((SCOptionValue) tire.getValues().get(2)).getWarning());

		SCOption map = options.get(3);
		assertEquals(OptionControlType.DYNAMIC_2D, map.getType());
		assertEquals(0, map.getData().getPosition());
		limit = (SCLimit) map.getLimits().get(0);
		assertEquals(LimitType.SOFT, limit.getType());
		assertEquals("0", limit.getMinimum());
		assertEquals("100", limit.getMaximum());

		// Options keep their label, order, data, values and limits through a parcel.
		SCOption copy = viaParcel(rev);
		assertEquals("Engine damage may occur above 6500 RPM", copy.getLabel());
		assertEquals(1, copy.getSortOrder());
		assertEquals(6000f, copy.getData().getCurrent(), 0f);
		assertEquals(50f, copy.getData().getIncrement(), 0f);
		assertEquals("7000", ((SCLimit) copy.getLimits().get(0)).getMaximum());
		// The copy accepts another limit, here the map option's SOFT limit, bringing it to two.
		copy.addLimit(limit);
		assertEquals(2, copy.getLimits().size());
		copy = viaParcel(tire);
		assertEquals(3, copy.getValues().size());
		assertEquals("33 in", copy.getSelectedValue().getName());
	}

	private static SCOption viaParcel(SCOption option) {
		Parcel parcel = Parcel.obtain();
		option.writeToParcel(parcel, 0);
		// Rewinds before reading; the parcel is recycled once the copy is built.
		parcel.setDataPosition(0);
		SCOption copy = (SCOption) SCOption.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void powerLevelsAndStandAloneOptions() throws IOException {
		SCPowerLevels levels = new PowerLevelsXmlReader(asset("harley_file.xml")).readPowerLevels();
		// The power levels file gives three levels plus one option that stands apart from them.
		assertEquals(3, levels.getPowerLevels().size());
		assertEquals(1, levels.getStandAloneOptions().size());
		SCOption fan = (SCOption) levels.getStandAloneOptions().get(0);
		assertEquals("Cooling Fan", fan.getTitle());
		assertEquals("On", fan.getSelectedValue().getName());
	}

	@Test
	public void fileSlotsOfEachVehicleAndTheFileSlotCurrentDocument() {
		SCHarleyFileOptions fileOptions = (SCHarleyFileOptions) new XmlStringParser(resource("/xml/harley_fileslots.xml")).parse();
		// The third space-separated word of toString is the section type's enum name.
		assertEquals(SectionType.FILE_OPTION_SLOTS.name(), fileOptions.toString().split(" ")[2]);
		assertEquals(2, fileOptions.vehicles.size());
		SCOptionVehicle first = fileOptions.vehicles.get(0);
		assertEquals("1HD1KEM17CB612345", first.getVin());
		assertEquals("Street Glide", first.getDescription());
		assertEquals(Integer.valueOf(1), first.getNumber());
		assertEquals(4, first.getOptions().size());

		FileSlot stock = first.getOptions().get(0);
		assertEquals(0, stock.getIndex());
		assertEquals(1, stock.getStatus());
		assertEquals("Stock", stock.getCalibration().getName());
		// getDetails is compared through toString; for the stock slot it starts with the factory
		// text and goes on with customization text.
		assertTrue(stock.getCalibration().getDetails().toString().startsWith("Factory calibration \nCustomization"));
		assertEquals("Stage 1 tune", first.getOptions().get(1).getCalibration().getDetails().toString());
		SCLimit idle = (SCLimit) ((SCOption) first.getOptions().get(1).options.get(0)).getLimits().get(0);
		assertEquals("900", idle.getMinimum());
		assertEquals("1200", idle.getMaximum());
		// The third slot carries no calibration, so getCalibration returns null.
		assertNull(first.getOptions().get(2).getCalibration());

		FileSlot fatBoyStock = fileOptions.vehicles.get(1).getOptions().get(0);
		// A slot of the second vehicle reports that vehicle's number, 2.
		assertEquals(2, fatBoyStock.getVehicleNumber());
		assertEquals(0, fatBoyStock.getStatus());

		// The builder turns slot 1 of vehicle 1 into a FileSlotCurrent document carrying that
		// slot's CSUM and SWL values.
		assertEquals("<SCXML Version=\"1.00\" OEM=\"HARLEY\" Type=\"FileSlotCurrent\"><Vehicle Number=\"1\">"
				+ "<FileSlot Number=\"1\"><FileSlotData CSUM=\"C3D4\" SWL=\"32535-12S1\"/></FileSlot></Vehicle></SCXML>",
				new FileSlotXmlBuilder(first.getOptions().get(1), first.getNumber()).buildXml());
	}

	@Test
	public void shiftScheduleCarriesStockPoints() throws IOException {
		SCShiftPoints points = (SCShiftPoints) new ShiftScheduleXmlReader(asset("dodgeshift.xml")).parse();
		// The schedule asset has one header holding two schedules.
		assertEquals(1, points.points.size());
		ScheduleHeader header = (ScheduleHeader) points.points.get(0);
		assertEquals("Trans", header.title);
		assertEquals("6-Speed Automatic", header.text);
		assertEquals(2, header.entries.size());
		SCShiftSchedule wot = (SCShiftSchedule) header.entries.get(0);
		assertEquals(0x1A, wot.code);
		// The first schedule's start and end data are Float lists, bounded by a limit of 10 to 80.
		assertEquals(Arrays.asList(25f, 50f, 100f), wot.startData.entries);
		assertEquals(Arrays.asList(30f, 42f, 55f), wot.endData.entries);
		assertEquals("10", wot.limit.getMinimum());
		assertEquals("80", wot.limit.getMaximum());
		SCShiftSchedule gears = (SCShiftSchedule) header.entries.get(1);
		// The second schedule's start data are strings, so the entries are not fixed to numbers.
		assertEquals(Arrays.asList("1-2", "2-3"), gears.startData.entries);
	}

	@Test
	public void malformedValuesGoTheWayTheCodeHandlesThem() {
		// A bad hex part number escapes the device info parse.
		try {
			new DeviceInfoParser("<SCXML OEM=\"Harley\"><MarkPN Text=\"ZZ\"/></SCXML>").parseDeviceInfo();
			// fail() catches a parse that returns instead of throwing.
			fail();
		} catch (NumberFormatException expected) {
		}
		// A bad slot or vehicle number reads as -1.
		SCHarleyFileOptions slots = (SCHarleyFileOptions) new XmlStringParser("<SCXML Type=\"FileSlotOptions\">"
				+ "<Vehicle Number=\"one\" Vin=\"V\"><FileSlot Number=\"x\" FID=\"y\"/></Vehicle></SCXML>").parse();
		assertEquals(Integer.valueOf(-1), slots.vehicles.get(0).getNumber());
		assertEquals(-1, slots.vehicles.get(0).getOptions().get(0).getIndex());
		// A broken power level is skipped, and the parse goes on.
		SCPowerLevels levels = new PowerLevelsXmlReader("<SCXML><PowerLevel><PowerLevelData Enabled=\"?\"/></PowerLevel>"
				+ "<PowerLevel><PowerLevelData Enabled=\"1\" Enum=\"1\"/></PowerLevel></SCXML>").readPowerLevels();
		assertEquals(2, levels.getPowerLevels().size());
		// A document cut short keeps what was read before the error.
		SCDTCInfo dtcs = (SCDTCInfo) new DtcInfoParser("<SCXML OEM=\"Harley\"><ecu Type=\"ECM\"><dtc Text=\"P0131\"/></ecu><ecu").parse();
		assertEquals("P0131", dtcs.getDtcsByEcu().get("ECM").get(0).getCode());
	}
}
