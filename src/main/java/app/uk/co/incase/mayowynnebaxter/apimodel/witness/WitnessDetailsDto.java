/*
 * Mutable record of one witness on a document. It pairs contact details and an address with the
 * document and user it belongs to, plus signature details. Every field has a getter and setter
 * that store and return values unchanged, with no validation.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.witness;

import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.CaseUpdateDocumentWitnessesAddressDto;

import java.util.Date;

public class WitnessDetailsDto {
    
    /**
     * Held as a String, unlike the numeric document_id and user_id.
     */
    private String id;

  
    private CaseUpdateDocumentWitnessesAddressDto address;

   
    private long document_id;

    
    private long user_id;
    
    /**
     * signature_id and signed_at have no defaults and read null until their setters are called.
     */
    private String signature_id;
    
    private Date signed_at;
    
    private String email;
    
    private String name;
    
    private String telephone_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CaseUpdateDocumentWitnessesAddressDto getAddress() {
        return address;
    }

    /**
     * Keeps the given address object by reference, so later edits to it show through getAddress.
     */
    public void setAddress(CaseUpdateDocumentWitnessesAddressDto address) {
        this.address = address;
    }

    public long getDocument_id() {
        return document_id;
    }

    public void setDocument_id(long document_id) {
        this.document_id = document_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getSignature_id() {
        return signature_id;
    }

    public void setSignature_id(String signature_id) {
        this.signature_id = signature_id;
    }

    public Date getSigned_at() {
        return signed_at;
    }

    public void setSigned_at(Date signed_at) {
        this.signed_at = signed_at;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone_number() {
        return telephone_number;
    }

    public void setTelephone_number(String telephone_number) {
        this.telephone_number = telephone_number;
    }
}
