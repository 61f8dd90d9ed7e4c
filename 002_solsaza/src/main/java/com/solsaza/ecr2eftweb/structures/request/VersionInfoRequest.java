/*
 * Builds the version-information message. It holds the caller's software and protocol version
 * strings next to a fixed header of msgType 800 and msgCode 40, and it appends the
 * VERSION_INFO_REQUEST description.
 */
package com.solsaza.ecr2eftweb.structures.request;

import com.solsaza.ecr2eftweb.structures.DescribeStructure;
import com.solsaza.ecr2eftweb.structures.Ecr2EftStructure;

public class VersionInfoRequest extends Ecr2EftStructure{
    
    public VersionInfoRequest(String softwareVersion, String protocolVersion) {
        this.describeStructure.addAll(DescribeStructure.VERSION_INFO_REQUEST.getDescribe());
        this.fields.put("msgType", "800");
        this.fields.put("msgCode", "40");
        // Both versions are stored exactly as passed, with no format checked.
        this.fields.put("softwareVersion", softwareVersion);
        this.fields.put("protocolVersion", protocolVersion);
    }
    
    public String getSoftwareVersion() {
        return this.fields.get("softwareVersion");
    }

    public String getProtocolVersion() {
        return this.fields.get("protocolVersion");
    }
}
