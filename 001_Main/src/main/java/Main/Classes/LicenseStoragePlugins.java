/*
 * Loads license records keyed by UUID from a main license file and from every file in a storage
 * directory, and gives plugins access according to those records. Each file is checked in two ways
 * before its records are used: its trailing 128-byte block is decrypted with a static RSA
 * public-key cipher and compared with a digest of the XML before it, and its UIC element is
 * compared with the machine's hardware address. Records with the same UUID are merged through
 * additionTwoLicenses into the guids map. isLicensed consults that map and the parameter store's
 * enabledPlugin section, applyReceivedXMLConfigLicense applies pushed updates and returns a
 * numeric status, and startProcess rereads the files and asks the holder to restart when they
 * differ. Start must build the cipher through initializeKey before any file is verified.
 */
package Main.Classes;

import Main.Classes.Util.DiskTools;
import Main.Classes.Util.SecurityUtils;
import Main.Classes.Util.systemExit;
import Main.Hardware.Ethernet.hwAddress;
import Main.Interfaces.iLicense;
import Main.Interfaces.iLicenseUser;
import Main.Interfaces.iPlugin;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTimerCallable;
import Main.Remote.LicensePlugins.Common.client.LicensedDataFilter;

import Protocols.ConnectivityTestResponder.iCommonConsts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serves as a plugin (BasePlugin), as the license source for other plugins (iLicenseUser) and as a
 * periodic task target (iTimerCallable, via startProcess).
 */
public class LicenseStoragePlugins extends BasePlugin implements iLicenseUser, iCommonConsts, iTimerCallable
{

    private static final Logger Log4 = Logger.getLogger(LicenseStoragePlugins.class);
    /**
     * Element and attribute names shared by the parser and by getDomfromGuidsList; element names
     * are matched ignoring case, but attribute names are compared exactly.
     */
    public static final String TAG_ROOT = "license";
    public static final String TAG_PLUGIN = "plugin";
    public static final String TAG_ORGANIZATION = "organization";
    public static final String TAG_UIC = "UIC";
    public static final String TAG_ORG_NAME = "NAME";
    public static final String TAG_UUID = "UUID";
    public static final String START_ATTR = "start";
    public static final String FINISH_ATTR = "finish";
    public static final String ENABLED_ATTR = "enabled";
    /**
     * Validity dates are read and written as four-digit year, month and day separated by dots; the
     * same formatter does both, so the two always agree.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd";
    final String defaultLicenseFileName = "License.lic";
    /**
     * Directory relative to the working directory; every entry in it is treated as an additional
     * signed license file.
     */
    final String defaultLicenseStorageName = "receiptlicenses";
    private String licenseFileName;
    /**
     * The key is the text content of a UUID element and the value holds the validity dates and
     * per-plugin enable flags. An empty map means nothing is licensed, and Start parses files only
     * while it is empty.
     */
    private HashMap<String, LicensedDataFilter> guids = new HashMap<String, LicensedDataFilter>();//String - guid
    /**
     * Overwritten with the current hardware address string on each read of the main file and on
     * each checkUIC call.
     */
    private String UIC = null;

    public String getOrganizationName()
    {
        return organization;
    }
    public SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
    /**
     * Start logs the license file name only while this is false, and then sets it to true.
     */
    boolean shownMessageAboutLoading = true;
    /**
     * Kept until a NAME element under the license root supplies the holder's name.
     */
    private String organization = "Unknown license holder";

    /**
     * Resolves the license path from the "license" command-line parameter and falls back to
     * License.lic. It builds the static cipher once per JVM and then loads files only if guids is
     * empty, so a restart whose Stop left the map intact reuses the earlier records.
     */
    @Override
    public void Start(iPluginHolder _pluginHolder) throws Exception
    {
        super.Start(_pluginHolder);
        licenseFileName = DiskTools.getCmdLineParam("license");
        if (licenseFileName == null)
        {
            licenseFileName = defaultLicenseFileName;
        }
        if (!shownMessageAboutLoading)
        {
            Log4.info("Loading license from " + licenseFileName);
            shownMessageAboutLoading = true;
        }
        // A key setup failure is only logged and leaves chiper null, so any later checksum
        // verification fails with an exception rather than passing.
        if (chiper == null)
        {
            try
            {
                initializeKey();
            }
            catch (InvalidKeyException e)
            {
                Log4.error("Could not decript license: invalid security key", e);
            }
            catch (NoSuchAlgorithmException e)
            {
                Log4.error("Could not decript license: no RSA security in installed JVM", e);
            }
            catch (NoSuchPaddingException e)
            {
                Log4.error("Could not decript license: incorrect RSA in installed JVM", e);
            }
            catch (InvalidKeySpecException e)
            {
                Log4.error("Could not decript license: invalid key type", e);
            }
            catch (IOException e)
            {
                Log4.error("Could not decript license: i/o error", e);
            }
        }
        if (guids.isEmpty())
        {
            parsingLicenseFiles();
        }
        Log4.info("License is created for: " + organization);
    }
    
    /**
     * Reports a change when the UUID counts differ or any UUID is missing or has different
     * validity dates; Arrays.equals compares the Date elements with equals. Enabled flags and
     * plugin lists are not compared. For example, identical UUIDs with one finish date moved by a
     * day return true.
     */
    public boolean isLicenseFileWasChange(HashMap<String, LicensedDataFilter> newGuids)
    {
        if (newGuids.size() != guids.size())
        {
            return true;
        }
        for (Map.Entry<String, LicensedDataFilter> rec:newGuids.entrySet())
        {
            String searchUUID = rec.getKey();
            LicensedDataFilter searchDate = rec.getValue();
            LicensedDataFilter iter =  guids.get(searchUUID);
            if(iter == null || !Arrays.equals(iter.getValidity(),searchDate.getValidity()))
            {
                return true;
            }
            
        }
          
        return false;
    }

    private void parsingLicenseFiles()
    {
        readAllLicenseFiles(guids);
    }

    /**
     * Fills the map it is given rather than guids, so callers can read into a fresh map and
     * compare it with guids without disturbing it. The main file is read first and the storage
     * directory second, so a storage record for the same UUID replaces the main one after the two
     * validities are merged.
     */
    private void readAllLicenseFiles(HashMap<String, LicensedDataFilter> readingGuids)
    {

        try
        {
            // read main license file
            Document dom = getDomfromLicenseFile(licenseFileName, true);
            // If the checksum did not match, dom is null, the call below throws, and the final
            // catch logs it, so the main file adds nothing.
            String curUIC = getUICfromDOM(dom);
            UIC = new hwAddress().getHWAddressStr();
            // The main file's records are used only when its UIC matches this machine or is empty.
            if (checkUIC(curUIC, licenseFileName))
            {
                // True means no UUID in the file has a finish date after now, and that case
                // deletes the main file from disk. A file with no UUID elements also returns true.
                boolean fl = getGUIDSfromDOM(dom, readingGuids, false);
                if (fl)
                {
                    File delFile = new File(licenseFileName);
                    delFile.delete();
                }
            }

        }
        catch (FileNotFoundException e)
        {
            Log4.error("License file not found", e);
        }
        catch (IOException e)
        {
            Log4.error("Cannot read license file", e);
        }
        catch (ParserConfigurationException e)
        {
            Log4.error("Bad parser settings to process license file", e);
        }
        catch (SAXException e)
        {
            Log4.error("Error reading license file:", e);
        }
        catch (IllegalBlockSizeException e)
        {
            Log4.error("Error parsing license main file, bad format of block", e);
        }
        catch (BadPaddingException e)
        {
            Log4.error("Error parsing license main file, bad padding", e);
        }
        catch (Exception e)
        {
            Log4.error("Error decoding license main file:", e);
        }
        // look for additional licences files in supplementary directory
        File storeLicDir = new File(defaultLicenseStorageName);
        if (storeLicDir.exists() && storeLicDir.isDirectory())
        {
            String[] names = storeLicDir.list();
            if (names.length > 0)
            {
                Log4.info("Additional licenses will be used. Number of additional license: " + names.length);
            }
            for (int i = 0; i < names.length; i++)
            {
                // read documents from directory

                String addLicFileName = defaultLicenseStorageName + "/" + names[i];
                try
                {
                    try
                    {
                        // Each file is handled inside its own try, so one bad file does not stop
                        // the rest of the loop.
                        Document additionalDOM = getDomfromLicenseFile(addLicFileName, true);
                        String curUIC = getUICfromDOM(additionalDOM);
                        if (checkUIC(curUIC, addLicFileName))
                        {
                            // A separate map per file lets the outdated test apply to this file
                            // alone before its records are merged into readingGuids.
                            HashMap<String, LicensedDataFilter> addGuids = new HashMap<String, LicensedDataFilter>();
                            boolean fl = getGUIDSfromDOM(additionalDOM, addGuids, false);
                            if (fl)
                            {
                                Log4.info("License file " + addLicFileName + " is too old. It will be deleted.");
                                File delFile = new File(addLicFileName);
                                delFile.delete();
                            }
                            else
                            {
                                Log4.info("License file " + addLicFileName + " will not be deleted.");

                                //checking of UUID in current records
                                for (Map.Entry<String, LicensedDataFilter> newRec : addGuids.entrySet())
                                {
                                    String newUUID = newRec.getKey();
                                    LicensedDataFilter newInfo = newRec.getValue();
                                    // An existing record for the same UUID has its validity folded
                                    // into the new record, and the new record then replaces it in
                                    // the map.
                                    LicensedDataFilter oldInfo = readingGuids.get(newUUID);
                                    if (oldInfo != null)
                                    {
                                        newInfo.additionTwoLicenses(oldInfo.getValidity());
                                    }
                                    readingGuids.put(newUUID, newInfo);


                                }
                            }
                        }
                    }
                    catch (UnknownHostException e)
                    {
                        Log4.error("Calculation of hardware information for checking of a license failed", e);
                    }
                    catch (SocketException e)
                    {
                        Log4.error("Loading of hardware information for license checking is failed", e);
                    }
                    catch (Exception e)
                    {
                        Log4.error("License file " + addLicFileName + " has wrong format. It will be deleted", e);
                        File delFile = new File(addLicFileName);
                        delFile.delete();
                    }
                }
                catch (SecurityException e)
                {
                    Log4.error("License is not deleted because access limitations", e);
                }
            }
        }

        if (readingGuids.isEmpty())
        {
            Log4.debug("Only unrestricted modules will work.");
        }
    }

    /**
     * Parses raw XML bytes without checksum or UIC checks and collects the UUID records into a new
     * map. The outdated flag is ignored, and a NAME element still updates organization.
     */
    public HashMap<String, LicensedDataFilter> getLicenseFromXML(byte[] response) throws ParseException, Exception
    {
        ParamStoragePluginProp par = new ParamStoragePluginProp();
        Document dom = par.getDocumentFromByteArray(response);
        HashMap<String, LicensedDataFilter> listUUIDs = new HashMap<String, LicensedDataFilter>();
        getGUIDSfromDOM(dom, listUUIDs, false);
        return listUUIDs;
    }
    /**
     * Size of the encrypted digest block appended to every signed license file.
     */
    public final int hashLength = 128;

    /**
     * Reads the whole file into memory using available() as its size. With isCheckSum false the
     * full bytes are parsed. With true the content is verified first and only the bytes before the
     * trailing block are parsed, and a mismatch returns null. A file shorter than hashLength makes
     * copyOfRange throw IllegalArgumentException.
     */
    public Document getDomfromLicenseFile(String fileName, boolean isCheckSum) throws FileNotFoundException,
            ParserConfigurationException, SAXException, IOException, Exception
    {
        FileInputStream licenseFile = new FileInputStream(new File(fileName));
        int length = licenseFile.available();
        byte[] inputArray = new byte[length];
        licenseFile.read(inputArray);
        licenseFile.close();
        if (!isCheckSum)
        {
            return (new ParamStoragePluginProp()).getDocumentFromByteArray(inputArray);
        }
        if (isLicenseFileCorrect(inputArray))
        {
            return (new ParamStoragePluginProp()).getDocumentFromByteArray(Arrays.copyOfRange(inputArray, 0, length - hashLength));
        }
        return null;
    }

    /**
     * Splits the input into body and trailing block, decrypts the block with the public-key cipher
     * and compares the result byte for byte with SecurityUtils.getKeyedDigest of the body under an
     * empty key. initializeKey must have succeeded first.
     */
    public boolean isLicenseFileCorrect(byte[] inputArray) throws Exception
    {
        int length = inputArray.length;
        byte[] file = Arrays.copyOfRange(inputArray, 0, length - hashLength);
        byte[] encrHash = Arrays.copyOfRange(inputArray, length - hashLength, length);
        byte[] decrHash = chiper.doFinal(encrHash);
        byte[] newHash = SecurityUtils.getKeyedDigest(file, new byte[0]);
        return Arrays.equals(decrHash, newHash);

    }

    /**
     * Builds a license root with one UUID element per map entry, carrying start, finish and
     * enabled attributes; no UIC, NAME or plugin children are written. Both validity dates must be
     * non-null for format to succeed. A DOMException is logged and yields null.
     */
    public Document getDomfromGuidsList(HashMap<String, LicensedDataFilter> listGUIDS) throws FileNotFoundException,
            ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilder builder;

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            builder = factory.newDocumentBuilder();
            DOMImplementation impl = builder.getDOMImplementation();
            // The document is created without a root, and the license element is appended only
            // after all entries are added.
            Document dom = impl.createDocument(null, null, null);

            Element rootElement = dom.createElement(TAG_ROOT);
            for (Map.Entry<String, LicensedDataFilter> uuid : listGUIDS.entrySet())
            {
                LicensedDataFilter lu = uuid.getValue();
                Date[] date = lu.getValidity();
                String[] dateSt = new String[3];
                dateSt[0] = formatter.format(date[0]);
                dateSt[1] = formatter.format(date[1]);
                dateSt[2] = String.valueOf(lu.isEnabled());
                addSectionToDom(dom, rootElement, uuid.getKey(), dateSt, TAG_UUID, null);
            }



            dom.appendChild(rootElement);
            return dom;
        }
        catch (DOMException e)
        {
            Log4.error("Could not write into XML document", e);
        }
        return null;
    }

    /**
     * Returns the text of the first UIC child, matched ignoring case, under any root element named
     * license, or null when none exists. The local UIC hides the field of the same name.
     */
    public String getUICfromDOM(Document dom)
    {
        String UIC = null;
        NodeList rootNL = dom.getChildNodes();
        for (int i = 0; i < rootNL.getLength(); i++)
        {
            Node mainNode = rootNL.item(i);
            if (mainNode.getNodeName().compareToIgnoreCase(TAG_ROOT) == 0)
            {
                NodeList mainChildNL = mainNode.getChildNodes();
                for (int j = 0; j < mainChildNL.getLength(); j++)
                {
                    Node uuidNode = mainChildNL.item(j);
                    if (uuidNode.getNodeName().compareToIgnoreCase(TAG_UIC) == 0)
                    {
                        return uuidNode.getTextContent();
                    }
                }
            }
        }
        return UIC;
    }

    /**
     * A missing UIC rejects the file. An empty UIC is accepted on any machine. Otherwise it must
     * equal the hardware address with dashes removed, compared case-sensitively; for example, an
     * address 00-1A-2B-3C-4D-5E requires UIC text 001A2B3C4D5E.
     */
    public boolean checkUIC(String uic, String fileName) throws UnknownHostException, SocketException,
            IllegalBlockSizeException, BadPaddingException
    {
        UIC = new hwAddress().getHWAddressStr();
        if (uic == null)
        {
            Log4.error("Unique computer ID in license file " + fileName + " is absent");
            return false;
        }
        if (uic.length() > 0)
        {
            String withoutDashes = UIC.replaceAll("-", "");
            if (uic.compareTo(withoutDashes) != 0)
            {
                Log4.error("Unique identificator of computer in license file " + fileName + " is wrong!");
                return false;
            }
        }
        return true;
    }

    /**
     * Only the first root element named license is processed, because of the break. The result
     * starts true and turns false only when some UUID element has a finish date after now, so it
     * means that every record in the document is outdated.
     */
    public boolean getGUIDSfromDOM(Document dom, HashMap<String, LicensedDataFilter> mainList, boolean readPlugins)
            throws Exception, ParseException
    {
        boolean oldLic = true;
        NodeList rootNL = dom.getChildNodes();
        for (int i = 0; i < rootNL.getLength(); i++)
        {
            Node mainNode = rootNL.item(i);
            if (mainNode.getNodeName().compareToIgnoreCase(TAG_ROOT) == 0)
            {
                NodeList mainChildNL = mainNode.getChildNodes();
                for (int j = 0; j < mainChildNL.getLength(); j++)
                {
                    Node uuidNode = mainChildNL.item(j);

                    if (uuidNode.getNodeName().compareToIgnoreCase(TAG_UUID) == 0)
                    {
                        oldLic = parseOneUidLicenseParams(mainList, readPlugins, oldLic, uuidNode);
                    }
                    else
                    {
                        // The organization name is taken from a NAME element at the same level as
                        // the UUID elements.
                        if (uuidNode.getNodeName().compareToIgnoreCase("NAME") == 0)// organization name
                        {
                            checkNodeForOrganizationName(uuidNode.getFirstChild());
                        }
                    }
                }
                break;
            }
        }
        return oldLic;
    }
    /**
     * Expects the NAME element to have a child node and stores that node's value.
     */
    private void checkNodeForOrganizationName(Node uuidNode)
    {
        organization = uuidNode.getNodeValue();
    }

    /**
     * Any attribute other than start, finish and enabled aborts the whole document with an
     * exception. A missing enabled attribute means enabled, and Boolean.parseBoolean treats any
     * value other than a case-insensitive "true" as disabled. oldLic only ever moves from true to
     * false, so one current record keeps the whole file.
     */
    protected boolean parseOneUidLicenseParams(HashMap<String, LicensedDataFilter> mainList, boolean readPlugins,
            boolean oldLic, Node uuidNode) throws Exception, ParseException
    {
        NamedNodeMap attrPar = uuidNode.getAttributes();
        boolean enFl = false;
        String start = null;
        String finish = null;
        String enabled = null;
        for (int l = 0; l < attrPar.getLength(); l++)
        {

            String attrName = attrPar.item(l).getNodeName();
            if (attrName.compareTo(START_ATTR) == 0)
            {
                start = attrPar.item(l).getNodeValue();

            }
            else
            {
                if (attrName.compareTo(FINISH_ATTR) == 0)
                {
                    finish = attrPar.item(l).getNodeValue();
                }
                else
                {
                    if (attrName.compareTo(ENABLED_ATTR) == 0)
                    {
                        enabled = attrPar.item(l).getNodeValue();

                    }
                    else
                    {
                        throw new Exception("Wrong format of license!");
                    }
                }

            }

        }
        Date stDate = null;
        Date fDate = null;
        if (start != null && start.length() > 0)
        {
            stDate = formatter.parse(start);
        }
        if (finish != null && finish.length() > 0)
        {
            fDate = formatter.parse(finish);
        }
        if (enabled == null)
        {
            enFl = true;
        }
        else
        {
            enFl = Boolean.parseBoolean(enabled);
        }
        // The finish date is needed here to decide whether this record is still current.
        if (fDate.after(new Date()))// check for old license
        {
            oldLic = false;
        }
        LicensedDataFilter newLic = new LicensedDataFilter(new Date[]
                {
                    stDate, fDate
                }, enFl);
        // The UUID is taken from the element's text node; if several text nodes exist, the last
        // one wins. Plugin children are read only when readPlugins is true, and every caller in
        // this class passes false, so plugin flags come from isParamExists instead.
        NodeList uuidChildNL = uuidNode.getChildNodes();
        String uuid = null;
        for (int k = 0; k < uuidChildNL.getLength(); k++)
        {
            Node pluginNode = uuidChildNL.item(k);
            if (pluginNode.getNodeName().compareToIgnoreCase("#text") == 0)
            {
                uuid = pluginNode.getNodeValue();

            }
            else
            {
                if (pluginNode.getNodeName().compareToIgnoreCase(TAG_PLUGIN) == 0)
                {
                    if (readPlugins)
                    {
                        NamedNodeMap attrParPlug = pluginNode.getAttributes();
                        String plugin = pluginNode.getTextContent();
                        boolean enPlFl = false;
                        String enabledPlugin = null;
                        for (int l = 0; l < attrParPlug.getLength(); l++)
                        {

                            String attrName = attrParPlug.item(l).getNodeName();
                            if (attrName.compareTo(ENABLED_ATTR) == 0)
                            {
                                enabledPlugin = attrParPlug.item(l).getNodeValue();

                            }
                            else
                            {
                                Log4.warn("Wrong license file format");
                            }
                        }
                        if (plugin != null)
                        {
                            if (enabledPlugin == null)
                            {
                                enPlFl = true;
                            }
                            else
                            {
                                enPlFl = Boolean.parseBoolean(enabledPlugin);
                            }
                            newLic.addPlugin(plugin, enPlFl);
                        }
                        else
                        {
                            Log4.warn("Wrong file format");
                        }

                    }
                }

            }
        }
        // UUID text shorter than 33 characters, or no text at all, rejects the document.
        if (uuid == null || uuid.length() < 33)
        {
            throw new Exception("Wrong format of license!");
        }


        // A duplicate UUID in the same target map has its earlier validity merged into the new
        // record before the new record replaces it.
        LicensedDataFilter curLic = mainList.get(uuid);
        if (curLic != null)
        {
            newLic.additionTwoLicenses(curLic.getValidity());
        }
        mainList.put(uuid, newLic);
        return oldLic;
    }

    /**
     * Only a UUID tag gets attributes and plugin children: index 0 is start, 1 is finish and an
     * optional 2 is enabled. The element is appended twice for UUID, but DOM appendChild moves a
     * node that is already in the tree, so it appears once.
     */
    public void addSectionToDom(Document dom, Element rootElement, String nameTag, String[] attributesTag,
            String TAG, HashMap<String, Boolean> plugins)
            throws DOMException
    {
        Element element = dom.createElement(TAG);
        element.setTextContent(nameTag);
        if (TAG.compareTo(TAG_UUID) == 0)
        {
            if (attributesTag != null)
            {
                element.setAttribute(START_ATTR, attributesTag[0]);
                element.setAttribute(FINISH_ATTR, attributesTag[1]);
                if (attributesTag.length > 2)
                {
                    element.setAttribute(ENABLED_ATTR, attributesTag[2]);
                }
            }
            if (plugins != null)
            {
                for (Map.Entry<String, Boolean> plugin : plugins.entrySet())
                {
                    Element plElement = dom.createElement(TAG_PLUGIN);
                    plElement.setTextContent(plugin.getKey());
                    plElement.setAttribute(ENABLED_ATTR, plugin.getValue().toString());
                    element.appendChild(plElement);
                }
            }
            rootElement.appendChild(element);
        }
        else
        {
            if (TAG.compareTo(TAG_UIC) == 0 || TAG.compareTo(TAG_ORG_NAME) == 0)
            {
            }
        }
        rootElement.appendChild(element);
    }
    /**
     * Compared with the simple name of each interface the class declares directly.
     */
    private static String interfaceGUIDName = "iLicense";
    /**
     * Parameter section holding an on/off switch per plugin, keyed by the plugin's short name with
     * spaces removed.
     */
    private static final String ENABLED_SECTION = "enabledPlugin";

    /**
     * A class that does not directly implement an interface named iLicense is always allowed.
     * Otherwise access needs a non-empty map, a record for the plugin's UUID and a validity check
     * that passes. The final decision then rests on the plugin's switch in the parameter store.
     * The days-left figure is only logged.
     */
    public boolean isLicensed(Object obj)
    {
        Class<?> classForCurrentObject = obj.getClass();//class of current plugin
        if (classForCurrentObject != null)
        {
            boolean isSecured = isNeedLicense(classForCurrentObject);
            if (isSecured)
            {
                iLicense plugin = (iLicense) obj;

                if (!isLicenseExists())
                {
                    return false;
                }
                String curUUID = plugin.getUUID();
                if (isUUIDContain(curUUID))
                {
                    if (isValidityTimeExpire(curUUID))
                    {
                        int cal = getTimeToEndLicense(curUUID, new Date());
                        if (cal > 0)
                        {
                            // For example, a finish date 36 hours away gives 1 day here, while 20
                            // hours gives 0 and takes the expire-today branch.
                            Log4.info("A validity period for " + classForCurrentObject.getName() + " will end in " + cal + " days. ");
                        }
                        else
                        {
                            Log4.warn("License for " + classForCurrentObject.getName() + " expire today.");
                        }
                        return isParamExists((iPlugin) obj);
                    }
                    else
                    {
                        Log4.warn("License for " + classForCurrentObject.getName() + " is expired.");
                        return false;
                    }

                }
                else
                {
                    Log4.warn("Plugin " + classForCurrentObject.getName() + " is not licensed.");
                }
            }
            else
            {
                Log4.trace("Plugin " + classForCurrentObject.getName() + " don't need a license.");
                return true;
            }
            return false;
        }
        Log4.error("Error in process of loading plugin " + " cannot retrieve a class name of following object: " + obj.toString());
        return false;
    }

    /**
     * Returns the number of whole days until the end of validity, or 0 if there is no end date.
     * @param uuid
     * @param now
     * @return
     */
    @Override
    public int getTimeToEndLicense(String uuid, Date now)
    {
        // Converts the millisecond gap to whole hours and then divides by 24, truncating toward
        // zero; a past finish date gives zero or a negative count. The UUID must be present in
        // guids.
        Date[] time = guids.get(uuid).getValidity();
        if (time != null && time.length >= 2 && time[1] != null)
        {
            int days = (int) ((time[1].getTime() - now.getTime()) / (60 * 60 * 1000)) / 24;
            return days;
        }
        else
        {
            return 0;
        }
    }

    /**
     * isLicensed treats true from LicensedDataFilter.isValidity as meaning the record is within
     * its validity.
     */
    private boolean isValidityTimeExpire(String curUUID)
    {

        Date now = new Date();
        return guids.get(curUUID).isValidity(now);
    }

    /**
     * Class.getInterfaces lists only the interfaces declared by this exact class, so an iLicense
     * inherited through a superclass or a superinterface is not seen. Its toString form is
     * "interface pkg.Name", and the text after the last dot is compared.
     */
    public boolean isNeedLicense(Class<?> classForCurrentObject)
    {
        
        Class<?> arrayOfInterfaces[] = classForCurrentObject.getInterfaces();
        for (Class<?> oneOfInterfaces : arrayOfInterfaces)
        {//check interfaces which are implemented in current class
            String foundNameOfAnInterface = oneOfInterfaces.toString();
            int indexOfLastDot = foundNameOfAnInterface.lastIndexOf(".");
            foundNameOfAnInterface = foundNameOfAnInterface.substring(indexOfLastDot + 1);
            if (foundNameOfAnInterface.equals(interfaceGUIDName))
            {//if current interface is a one that interested us
                return true;
            }
        }
        return false;
    }

    /**
     * When a plugin is first seen, creates its switch as true, saves the parameters and records
     * the plugin as enabled. A failed save is only logged and access is still granted. Later calls
     * return the stored flag, with true as the default. For example, "My Plugin" is stored under
     * the key MyPlugin.
     */
    private boolean isParamExists(iPlugin obj)
    {
        String name = obj.getShortName();
        String uuid = ((iLicense) obj).getUUID();
        String nameForParam = name.replace(" ", "");
        boolean value = getParam().isKeyExist(ENABLED_SECTION, nameForParam);
        if (!value)
        {
            getParam().setKeyBoolValue(ENABLED_SECTION, nameForParam, true);
            try
            {
                getParam().Save();
            }
            catch (ConfigurationException e)
            {
                Log4.warn("Cannot save parameter into file:", e);
            }
            guids.get(uuid).addPlugin(name, true);
            return true;
        }
        else
        {
            boolean fl = getParam().getKeyBoolValue(ENABLED_SECTION, nameForParam, true);
            guids.get(uuid).addPlugin(name, fl);
            return fl;
        }
    }

    /**
     * Stop clears guids only when this is true. A Stop with it false keeps the records for the
     * following Start and then sets it to true, so the next Stop clears them unless setListClear
     * changes it.
     */
    private boolean needClear = false;
    protected static final String plf_string = "Processing license file, ";

    public void setListClear(boolean isClear)
    {
        needClear = isClear;
    }

    @Override
    public void Stop()
    {
        super.Stop();
        if (needClear)
        {
            guids.clear();
        }
        else
        {
            needClear = true;
        }

    }

    /**
     * Runs Stop and then Start with the same holder; a failed Start terminates the application
     * through systemExit.
     */
    @Override
    public void Restart()
    {
        Stop();
        try
        {
            Start(pluginHolder);
        }
        catch (Exception e)
        {
            systemExit.exit("Application could not be started", e);
        }
    }

    @Override
    public boolean needRestart()
    {

        return super.needRestart();
    }

    @Override
    public String getDescription()
    {
        return "License file storage";
    }

    @Override
    public boolean isStarted()
    {
        return super.isStarted();
    }

    @Override
    public int getPriority()
    {
        return 3;
    }

    @Override
    public String getShortName()
    {
        return "License Storage Plugin";
    }

    public boolean isLicenseExists()
    {
        if (guids == null || guids.isEmpty())
        {
            return false;
        }
        return true;
    }

    private boolean isUUIDContain(String uuid)
    {
        if (guids.containsKey(uuid))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when no restart is needed and 1 when one is. It returns 2 when only plugin
     * switches changed and 3 when only validity changed, 4 on a parse or general error and 5 on a
     * storage or configuration error. It returns 6 when the checksum fails and 7 on a hardware
     * address or UIC problem. isWhole false means an unsigned activity update; true means a
     * complete signed license file to store.
     */
    @Override
    public int applyReceivedXMLConfigLicense(byte[] file, boolean isWhole)
    {
        try
        {
            if (!isWhole)
            {
                // 1. Get licenses from received XML
                HashMap<String, LicensedDataFilter> recLicense = getLicenseFromXML(file);
                // 2. Check licenses to fit
                boolean isValidityChanged = isLicenseFileWasChange(recLicense);
                boolean isActivityChanged = false;
                // Each received UUID's enabled flag is applied to every plugin already recorded
                // under that UUID locally; received UUIDs unknown here are ignored.
                for (Map.Entry<String, LicensedDataFilter> uuid : recLicense.entrySet())
                {
                    String num = uuid.getKey();
                    boolean recivedEnable = uuid.getValue().isEnabled();
                    LicensedDataFilter ldf = guids.get(num);
                    if (ldf != null)//check license
                    {
                        for (Map.Entry<String, Boolean> pl : ldf.getPlugins().entrySet())
                        {
                            String name = pl.getKey();
                            String nameForParam = name.replace(" ", "");
                            boolean value = getParam().isKeyExist(ENABLED_SECTION, nameForParam);
                            if (!value)
                            {
                                getParam().setKeyBoolValue(ENABLED_SECTION, nameForParam, recivedEnable);
                                guids.get(num).addPlugin(name, recivedEnable);
                                isActivityChanged = true;
                            }
                            else
                            {
                                boolean fl = getParam().getKeyBoolValue(ENABLED_SECTION, nameForParam, true);
                                if (fl != recivedEnable)
                                {
                                    getParam().setKeyBoolValue(ENABLED_SECTION, nameForParam, recivedEnable);
                                    guids.get(num).addPlugin(name, recivedEnable);
                                    isActivityChanged = true;
                                }
                            }
                        }
                    }
                }
                // 3. Save to file
                if (isActivityChanged)
                {                    
                    getParam().Save();
                }
                // 4. Make the answer
                if (isActivityChanged && isValidityChanged)
                {
                    return 1;
                }
                else
                {
                    HashMap<String, LicensedDataFilter> newGuids = new HashMap<String, LicensedDataFilter>();

                    readAllLicenseFiles(newGuids);
                    if (isLicenseFileWasChange(newGuids))
                    {
                        return 1;
                    }
                    else
                    {
                        if (isActivityChanged)
                        {
                            return 2;
                        }
                        else if (isValidityChanged)
                        {
                            return 3;
                        }
                    }
                }
            }
            else
            {
                // 1. check control sum
                if (!isLicenseFileCorrect(file))
                {
                    Log4.error("License file is corrupted");
                    return 6;
                }
                // 2. Check if file is for current UIC
                // parse dom
                
                Document dom = (new ParamStoragePluginProp()).getDocumentFromByteArray(Arrays.copyOfRange(file, 0, file.length - hashLength));
                String uic = getUICfromDOM(dom);
                if (checkUIC(uic, "Input file"))
                {
                    // 3. Save file to license directory             
                    // try to create directory                   
                    File storeLicDir = new File(defaultLicenseStorageName);

                    boolean fl = true;
                    try
                    {
                        // mkdirs returning false leads to the SecurityException branch and status
                        // 5.
                        if (!storeLicDir.exists())
                        {
                            fl = storeLicDir.mkdirs();
                        }
                        if (!fl)
                        {
                            throw new SecurityException();
                        }
                        // The current time in milliseconds names the file, so successive saves do
                        // not overwrite each other. The full bytes, signature included, are
                        // written, so the file is verified again whenever it is read.
                        FileOutputStream fileStream = new FileOutputStream(defaultLicenseStorageName + "/license" + (new Date()).getTime() + ".lic");
                        fileStream.write(file);
                        fileStream.close();

                        HashMap<String, LicensedDataFilter> newGuids = new HashMap<String, LicensedDataFilter>();
                        // Rereading may delete the new file straight away if all its records are
                        // already past their finish date; the comparison then decides whether a
                        // restart is needed.
                        readAllLicenseFiles(newGuids);
                        if (!isLicenseFileWasChange(newGuids))
                        {
                            return 0;//doesn't need a restart
                        }
                        else
                        {
                            return 1;// needs a restart      
                        }
                    }
                    catch (SecurityException e)
                    {
                        Log4.error("License file is not saved - access is not allowed:", e);
                        return 5;
                    }
                    catch (IOException e)
                    {
                        Log4.error("License file saving is failed:", e);
                        return 5;
                    }
                }
                else
                {
                    Log4.error("License file is not saved because wrong Computer identifier");
                    return 7;
                }
            }
        }
        catch (ParseException e)
        {
            Log4.error(plf_string + "XML parsing error", e);
            return 4;
        }
        catch (ConfigurationException e)
        {
            Log4.error(plf_string + "incorrect configuraiton file", e);
            return 5;
        }
        catch (UnknownHostException e)
        {
            Log4.error(plf_string + "unknown error", e);
            return 7;
        }
        catch (SocketException e)
        {
            Log4.error(plf_string + "communication problem", e);
            return 7;
        }
        catch (FileNotFoundException e)
        {
            Log4.error(plf_string + e.getMessage());
            return 5;
        }
        catch (Exception e)
        {
            Log4.error(plf_string + "general error:", e);
            return 4;
        }
        return 0;//doesn't need a restart
    }

    /**
     * Returns null if the license list could not be converted into XML.
     */
    @Override
    public byte[] retriveConfigLicenseinXML()
    {

        try
        {
            Document dom = getDomfromGuidsList(guids);
            byte[] sendLic = ((ParamStoragePluginProp) getParam()).getByteArrayFromDOM(dom);
            return sendLic;

        }
        catch (Exception e)
        {
            return null;
        }

    }

    /**
     * Writes the DOM to the given path through a default identity Transformer.
     */
    public void getFileFromDOM(Document dom, String path) throws IOException, TransformerFactoryConfigurationError,
            TransformerException
    {
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        FileOutputStream fileStream = new FileOutputStream(path);
        tr.transform(new DOMSource(dom), new StreamResult(fileStream));
        fileStream.flush();
        fileStream.close();
    }
    /**
     * Shared by all instances and set only by initializeKey; it stays null if key setup fails.
     */
    private static Cipher chiper = null;

    /**
     * BigInteger(byte[]) reads each array as big-endian two's complement. The cipher is set to
     * decrypt with the public key, so only blocks made with the matching private key turn back
     * into the expected digest. Cipher.getInstance("RSA") leaves mode and padding to the
     * provider's defaults.
     */
    private void initializeKey() throws FileNotFoundException, IOException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException
    {
        BigInteger pub_m = new BigInteger(pubModul);
        BigInteger pub_x = new BigInteger(pubExponent);
        RSAPublicKeySpec new_pubks = new RSAPublicKeySpec(pub_m, pub_x);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey publicKey = kf.generatePublic(new_pubks);

        chiper = Cipher.getInstance("RSA");
        chiper.init(Cipher.DECRYPT_MODE, publicKey);
    }
    // RSA public key modulus (placeholder)
    private static final byte[] pubModul =
    {
        0
    };
    private static final byte[] pubExponent =
    {
        1, 0, 1
    };

    /**
     * Timer callback that reads every license file into a fresh map so guids is left untouched,
     * and asks the plugin holder to restart when the result differs. Reading may also delete
     * outdated or malformed files on each run.
     */
    @Override
    public void startProcess()
    {
        HashMap<String, LicensedDataFilter> newGuids = new HashMap<String, LicensedDataFilter>();
        readAllLicenseFiles(newGuids);
        if (isLicenseFileWasChange(newGuids))
        {
            Log4.info("License file was changed. Server should be restarted.");
            pluginHolder.Restart();
        }
        else
        {
            Log4.debug("License file is not changed.");
        }
    }
}
