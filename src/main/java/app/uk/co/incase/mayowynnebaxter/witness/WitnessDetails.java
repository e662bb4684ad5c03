package app.uk.co.incase.mayowynnebaxter.witness;

import app.uk.co.incase.mayowynnebaxter.apimodel.witness.WitnessDetailsDto;

/**
 * The witness details a client sends back: the same fields the server gives in WitnessDetailsDto.
 */
public class WitnessDetails extends WitnessDetailsDto {
}
