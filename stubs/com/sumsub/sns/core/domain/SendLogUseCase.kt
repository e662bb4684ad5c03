// Stand-in for the identity-check SDK's log sender (not served): built by
// LivenessViewModelFactory, never called here.
package com.sumsub.sns.core.domain

import com.sumsub.sns.core.ServiceLocator

class SendLogUseCase(val serviceLocator: ServiceLocator)
