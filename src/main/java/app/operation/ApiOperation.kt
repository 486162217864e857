package app.operation

import com.microsoft.identity.common.java.exception.ClientException
import com.microsoft.identity.common.java.logging.LogSession
import com.microsoft.identity.common.java.logging.Logger
import controller.OperationController
import request.RequestParameters
import result.OperationResult

class ApiOperation(
    private val parameters: RequestParameters,
    private val controller: OperationController,
    publicApiId: String
) : BaseOperation(parameters, controller, publicApiId) {

    @Throws(ClientException::class)
    override fun execute(): OperationResult {
        // The method call is logged under the request's correlation id before any work, so this
        // trace links to the controller's own logs for the same request.
        LogSession.logMethodCall(TAG, parameters.getCorrelationId(), "${TAG}.execute")
        val result = controller.executeOperation(parameters)
        Logger.infoWithObject(TAG, "Returning result: ", result)
        return result
    }

    companion object {
        private val TAG = ApiOperation::class.java.simpleName
    }
}
